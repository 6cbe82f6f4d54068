package unnamed;

import java.util.TimerTask;

/**
 * Scan task
 */
public final class ScanTask extends TimerTask
{
    public int id;
    
    /**
     * Construct
     * @param id
     */
    public ScanTask(final int id)
    {
        this.id = id;
    }
    
    /**
     * Run task
     */
    public final void run()
    {
        //check if current list is empty
        if (AppController.mainVector.size() == 0)
        {
            AppController.listOpener = new ListOpener(id);
            AppController.listOpener.start();
        }
    }
}
