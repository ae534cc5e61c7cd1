package de.vw.exam.server.bo.modelling.modelapi.api.change;

import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's set of changes saved together; the stand-in model stores tag
 * assignments only.
 */
public class SaveContext {
	private final List<ModifySOData<TagAssignmentsSO>> modifySOData = new ArrayList<>();

	public void addModifySOData(ModifySOData<TagAssignmentsSO> data) {
		modifySOData.add(data);
	}

	public List<ModifySOData<TagAssignmentsSO>> getModifySOData() {
		return modifySOData;
	}
}
