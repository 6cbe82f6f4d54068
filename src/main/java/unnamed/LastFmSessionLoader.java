package unnamed;

/**
 * Logs in to Last.fm in the background with the stored user and password,
 * so that the scrobbler has its session at hand
 */
public final class LastFmSessionLoader extends Thread
{
	private String user;
	private String pass;

	public LastFmSessionLoader(String user, String pass)
	{
		this.user = user;
		this.pass = pass;
	}

	public final void run()
	{
		try
		{
			AppController.lastFmSession = LibraryFacade.handshake(user, pass);
		}
		catch (Throwable t)
		{
			Logger.log("LastFmSessionLoader: Last.fm handshake failed");
		}
	}
}
