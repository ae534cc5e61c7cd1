/*
 * Plain holder: ServiceImportAPILocal reads the package-private fields directly, the setters only
 * assign, and toString lists every field.
 */
package de.vw.exam.server.bo.modelling.modelapi.api;

import java.io.File;

/**
 * Stand-in for the host platform's parameters of one service import.
 */
public class ServiceImportInfos {
	File localPath;
	String modelConfigGroup;
	String modelConfigName;
	String platformPackageId;
	String readerGroupId;
	String baselineSuffix;

	public void setLocalPath(File localPath) {
		this.localPath = localPath;
	}

	public void setModelConfigGroup(String modelConfigGroup) {
		this.modelConfigGroup = modelConfigGroup;
	}

	public void setModelConfigName(String modelConfigName) {
		this.modelConfigName = modelConfigName;
	}

	public void setPlatformPackageId(String platformPackageId) {
		this.platformPackageId = platformPackageId;
	}

	public void setReaderGroupId(String readerGroupId) {
		this.readerGroupId = readerGroupId;
	}

	public void setBaselineSuffix(String baselineSuffix) {
		this.baselineSuffix = baselineSuffix;
	}

	@Override
	public String toString() {
		return String.format("[localPath=%s, modelConfigGroup=%s, modelConfigName=%s, platformPackageId=%s, readerGroupId=%s, baselineSuffix=%s]", localPath,
				modelConfigGroup, modelConfigName, platformPackageId, readerGroupId, baselineSuffix);
	}
}
