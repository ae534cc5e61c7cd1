/*
 * Holds one importable version: a tagged commit, its short tag name and a list of files for
 * import, as a plain holder with no checks or logic.
 */
package de.vw.exam.server.serviceimport.repo.requester.models;

import java.io.File;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;

/**
 * A versionInfo represents a git tag and the corresponding commit revision.
 */
public class ImportVersionInfo {

    /**
     * The commit the tag points at; checkoutVersion reads the subfolder's files from it.
     */
    private RevCommit commitRevision;
    private String tag;
    private List<File> pathesToImport;

    public RevCommit getCommitRevision() {
        return commitRevision;
    }

    public void setCommitRevision(RevCommit commitRevision) {
        this.commitRevision = commitRevision;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<File> getPathesToImport() {
        return pathesToImport;
    }

    public void setPathesToImport(List<File> pathesToImport) {
        this.pathesToImport = pathesToImport;
    }
}
