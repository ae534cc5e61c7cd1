package de.vw.exam.server.serviceimport.repo.requester.git;

import de.vw.exam.server.serviceimport.repo.requester.LogCode;
import de.vw.exam.server.shared.common.log.ExamLogger;

import org.eclipse.jgit.lib.ProgressMonitor;

/**
 * Logs the progress of a JGit command, such as "clone", "fetch" or "checkout": one line for each
 * of its tasks when the task ends.
 */
public class LogProgressMonitor implements ProgressMonitor {

    private static final ExamLogger LOG = ExamLogger.getLogger(LogProgressMonitor.class);

    private final String task;
    private String title;
    private int totalWork;
    private int completed;

    public LogProgressMonitor(String task) {
        this.task = task;
    }

    @Override
    public void start(int totalTasks) {
        // Each task is logged on its own in endTask.
    }

    @Override
    public void beginTask(String title, int totalWork) {
        this.title = title;
        this.totalWork = totalWork;
        this.completed = 0;
    }

    @Override
    public void update(int completed) {
        // JGit passes the units done since the last call, so they are summed here; beginTask
        // resets the sum for each task.
        this.completed += completed;
    }

    @Override
    public void endTask() {
        // A total of UNKNOWN drops "/total": 120 of 500 units gives "clone: T 120/500", while an
        // unknown total gives "clone: T 120".
        LOG.info(LogCode.JGIT, "%s: %s %d%s", task, title, completed, totalWork == UNKNOWN ? "" : "/" + totalWork);
    }

    @Override
    public boolean isCancelled() {
        // Never cancels, so the command always runs to its end.
        return false;
    }
}
