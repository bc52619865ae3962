package app.report;

import cache.ExceptionCacheTable;
import cache.ExceptionRecord;

import java.util.ArrayList;

/**
 * 触发补报
 */
public final class ReportFlushTask implements Runnable {

    /**
     * 在任务中自持一个实例
     */
    public final CrashReporter reporter;

    /**
     * Posted to the main handler; the real work is moved onto the reporter's executor.
     */
    public ReportFlushTask(CrashReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        // 进行子线程操作
        reporter.executor.execute(new Runnable() {

            @Override
            public void run() {
                ExceptionCacheTable table = ExceptionCacheTable.Holder.instance;

                ExceptionCacheTable.PendingIterator iterator = table.new PendingIterator();

                // 进行补报
                while (iterator.hasMore) {
                    ArrayList<ExceptionRecord> recordList = (ArrayList<ExceptionRecord>) iterator.next();
                    for (ExceptionRecord record : recordList) {
                        StatisticsReporter.Holder.instance.reportEvent(record);
                    }
                    iterator.remove();
                }
            }
        });
    }
}
