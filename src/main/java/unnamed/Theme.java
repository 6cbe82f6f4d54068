/*
 * Holds one set of fonts and colors, all built at construction. primaryFont, secondaryFont and
 * font are the same objects as boldFont, plainFont and styledFont, not separate fonts.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Theme
{

    public Font boldFont;
    public Font plainFont;
    public Font styledFont;

    public ThemeColor backgroundColor;
    public ThemeColor panelColor;
    public ThemeColor borderColor;

    public Font primaryFont;
    public Font secondaryFont;
    public Font font;
    public ThemeColor primaryColor;
    public ThemeColor secondaryColor;
    public ThemeColor textColor;


    public Theme()
    {
        initTheme();
    }

    private void initTheme()
    {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Uses the device default font's face at small size, so these fonts follow the platform
        // default.
        boldFont = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_BOLD, Font.SIZE_SMALL);
        plainFont = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // Combines the system face with the default font's style, at small size.
        styledFont = Font.getFont(Font.FACE_SYSTEM, Font.getDefaultFont().getStyle(), Font.SIZE_SMALL);

        backgroundColor = new ThemeColor(250, 250, 250);
        panelColor = new ThemeColor(245, 245, 245);
        // primaryColor and secondaryColor are given identical components.
        primaryColor = new ThemeColor(132, 206, 248);
        secondaryColor = new ThemeColor(132, 206, 248);
        borderColor = new ThemeColor(188, 188, 188);
        textColor = new ThemeColor(200, 200, 200);

        primaryFont = boldFont;
        secondaryFont = plainFont;
        font = styledFont;
    }
}
