package de.vw.exam.server.bo.modelling.modelapi.api.local;

import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;

import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;

/**
 * Stand-in for the host platform's version configuration: the stand-in model is not versioned, so
 * it has no version pickers.
 */
@Stateless
public class VersionConfigAPILocal {
	public List<XmVersionPickerPO> findVersionPicker(String modelId, String branchName, VersionPickerKind kind) {
		return Collections.emptyList();
	}
}
