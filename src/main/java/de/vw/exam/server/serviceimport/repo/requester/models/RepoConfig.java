/*
 * Holds the settings for one import repository and derives the two forms of the branch name that
 * the git code needs. The branch name is stored bare, without an "origin/" prefix, and
 * getOriginBranchName and getRefHeadBranchName each add their own prefix. toString goes into error
 * messages and lists most fields but leaves out branchName and mdlConfigGroupName.
 */
package de.vw.exam.server.serviceimport.repo.requester.models;

/**
 * Configuration of a git repository from which services are imported.
 */
public class RepoConfig {

    protected static final String ORIGIN_PREFIX = "origin/";
    protected static final String REF_HEAD_PREFIX = "refs/heads/";

    /**
     * When lastCommitId is null, the git code searches the whole history for tags instead of only
     * newer commits.
     */
    private String repoUrl, branchName, repoDirName, repoRelPath, lastCommitId, readerGrpId;

    private String platformRootPckgId;

    private long repoConfigPckgId;
    private String mdlConfigGroupName;
    private String baselineSuffix;

    public String getRepoUrl() {
        return repoUrl;
    }

    public void setRepoUrl(String repoUrl) {
        this.repoUrl = repoUrl;
    }

    public String getBranchName() {
        return branchName;
    }

    /**
     * For branch "main" this gives "origin/main", the name the fetch writes to and the reset
     * targets.
     */
    public String getOriginBranchName() {
        return ORIGIN_PREFIX + branchName;
    }

    /**
     * For branch "main" this gives "refs/heads/main", the remote branch that clone and fetch
     * request.
     */
    public String getRefHeadBranchName() {
        return REF_HEAD_PREFIX + branchName;
    }

    /**
     * Sets the branch name, removing an "origin/" prefix if present.
     */
    public void setBranchName(String branchName) {
        // A null name throws here. replace removes every occurrence, so "origin/a/origin/b"
        // becomes "a/b"; a name with the text only further in, like "x/origin/y", is kept as it
        // is.
        if (branchName.startsWith(ORIGIN_PREFIX)) {
            this.branchName = branchName.replace(ORIGIN_PREFIX, "");
        } else {
            this.branchName = branchName;
        }
    }

    public String getRepoRelPath() {
        return repoRelPath;
    }

    public void setRepoRelPath(String repoRelPath) {
        this.repoRelPath = repoRelPath;
    }

    public String getLastCommitId() {
        return lastCommitId;
    }

    public void setLastCommitId(String lastCommitId) {
        this.lastCommitId = lastCommitId;
    }

    public String getPlatformRootPckgId() {
        return platformRootPckgId;
    }

    public void setPlatformRootPckgId(String platformRootPckgId) {
        this.platformRootPckgId = platformRootPckgId;
    }

    public String getRepoDirName() {
        return repoDirName;
    }

    public void setRepoDirName(String repoDirName) {
        this.repoDirName = repoDirName;
    }

    public long getRepoConfigPckgId() {
        return repoConfigPckgId;
    }

    public void setRepoConfigPckgId(long repoConfigPckgId) {
        this.repoConfigPckgId = repoConfigPckgId;
    }

    public String getMdlConfigGroupName() {
        return mdlConfigGroupName;
    }

    public void setMdlConfigGroupName(String mdlConfigGroupName) {
        this.mdlConfigGroupName = mdlConfigGroupName;
    }

    public String getReaderGrpId() {
        return readerGrpId;
    }

    public void setReaderGrpId(String readerGrpId) {
        this.readerGrpId = readerGrpId;
    }

    public String getBaselineSuffix() {
        return baselineSuffix;
    }

    public void setBaselineSuffix(String baselineSuffix) {
        this.baselineSuffix = baselineSuffix;
    }

    @Override
    public String toString() {
        // The output labels readerGrpId as readerGrpUuid.
        return String.format(
                "[repoUrl=%s, repoRelPath=%s, lastCommitId=%s, baselineSuffix=%s, readerGrpUuid=%s, platformRootPckgId=%s, repoConfigPckgId=%s, repoDirName=%s]", repoUrl, repoRelPath,
                lastCommitId, baselineSuffix, readerGrpId, platformRootPckgId, repoConfigPckgId, repoDirName);
    }
}
