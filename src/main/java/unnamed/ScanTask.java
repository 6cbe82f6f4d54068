package unnamed;

import java.util.TimerTask;

/**
 * Scan task
 */
public final class ScanTask extends TimerTask
{
    public int index;
    
    /**
     * Construct
     * @param index
     */
    public ScanTask(final int index)
    {
        this.index = index;
    }
    
    /**
     * Run task
     */
    public final void run()
    {
        //check if current list is empty
        if (AppController.tracks.size() == 0)
        {
            AppController.listOpener = new ListOpener(index);
            AppController.listOpener.start();
        }
    }
}
