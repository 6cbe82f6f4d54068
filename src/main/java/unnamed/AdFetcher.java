package unnamed;

/**
 * Ad Fetch Manager
 */
public final class AdFetcher
{
    /**
     * Fetches an ad from the server
     *
     * @return a pair with the ad url and the ad description, or null when the ad contains an image
     */
    public static StringPair fetchAd()
    {
        // Stays null when the response contains an "<img" tag, so callers must handle a null pair.
        StringPair response = null;

        String result = LibraryFacade.fetchAdMobAd();        
        // An empty response or an error response gives an empty url and "No ad available", never
        // null.
        if(Utils.isEmpty(result) || result.startsWith("Invalid response code"))
        {
            response = new StringPair("", "No ad available");                
        }
        else
        {
            // Only text ads are parsed. Image ads leave the response null.
            if(result.indexOf("<img") == -1)
            {
                String url = AdFetcher.parseAdUrl(result);
                String description = AdFetcher.parseAdText(result);
                response = new StringPair(url, description);
            }
        }
        
        return response;
    }

    /**
     * Parses the ad url
     * 
     * @param source the ad source text
     * @return the parsed url
     */
    private static String parseAdUrl(String source)
    {
        // Returns null unless the source starts with the link header and contains the closing
        // quote and bracket.
        String url = null;

        if(!Utils.isEmpty(source))
        {
            String ad_header = "<a href=\""; //9 ch
            String ad_link_suffix = "\">"; //2 ch

            //skip the beginning of the link
            if(source.startsWith(ad_header) && source.indexOf(ad_link_suffix) != -1)
            {
                source = source.substring(ad_header.length());

                //get the end of the url
                int urlEndPosition = source.indexOf(ad_link_suffix);
                url = source.substring(0, urlEndPosition);
            }
        }

        return url;
    }

    /**
     * Parses the ad description
     * 
     * @param source the ad source text
     * @return the parsed description
     */
    private static String parseAdText(String source)
    {
        String text = null;

        if(!Utils.isEmpty(source))
        {
            String ad_header = "<a href=\""; //9 ch
            String ad_footer = "</a>";  //4 ch
            String ad_link_suffix = "\">"; //2 ch

            if(source.startsWith(ad_header) && source.indexOf(ad_link_suffix) != -1)
            {
                source = source.substring(ad_header.length());
            
                //get the end of the url
                int urlEndPosition = source.indexOf(ad_link_suffix);
            
                //obtains the ad text of the ad
                text = source.substring(urlEndPosition+ad_link_suffix.length());
                // The last 4 characters are always dropped, so the source must end with </a>. For
                // example, "Buy</a>" becomes "Buy".
                text = text.substring(0, text.length()-ad_footer.length());
            }
            else
            {
                // Text ads that are not wrapped in a link still yield a placeholder text, while
                // their url is null.
                text = "No ad available";
            }
        }
        else
        {
            text = "No ad available";
        }

        return text;
    }
}
