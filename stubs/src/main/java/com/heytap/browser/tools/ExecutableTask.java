// Stand-in for the browser tools' named task, which can't be had: a Runnable whose work is execute(), run on a thread named after the task.
package com.heytap.browser.tools;

public abstract class ExecutableTask implements Runnable {
    private final String mName;

    public ExecutableTask(String name) {
        mName = name;
    }

    public abstract void execute();

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(mName);
        try {
            execute();
        } finally {
            thread.setName(oldName);
        }
    }
}
