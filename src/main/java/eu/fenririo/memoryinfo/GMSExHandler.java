/*
 * Swallows one kind of uncaught exception and forwards all others to the default handler that was
 * in place when this instance was built, if there was one.
 */
package eu.fenririo.memoryinfo;

class GMSExHandler implements Thread.UncaughtExceptionHandler {

    // Handler that was the default before this one was installed
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if(!isGMSException(t,e) && previousHandler != null)
            previousHandler.uncaughtException(t,e);
    }

    boolean isGMSException(Thread thread,Throwable throwable)
    {
        // Matches only off the thread with id 1, when the top stack frame names
        // com.google.android.gms and the message holds this text.
        return  throwable!=null &&
                thread.getId()!=1 &&
                throwable.getStackTrace()!=null &&
                throwable.getStackTrace().length>0 &&
                throwable.getStackTrace()[0].toString().contains("com.google.android.gms") &&
                throwable.getMessage().contains("Results have already been set");
    }

}
