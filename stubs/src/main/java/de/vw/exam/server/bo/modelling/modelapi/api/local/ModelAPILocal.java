/*
 * load runs once when the singleton starts and gives ids in sorted key order. It then links
 * parents and fills in tag values, looking the stereotype and tag definition keys up as elements.
 * The find methods scan elements in id order through select. store replaces a version only while
 * the caller's lock value is current, and raises that value by one.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.local;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;
import de.vw.exam.server.data.design.so.tag.TagStereotypeAssignmentSO;
import de.vw.exam.server.data.design.util.SOUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.ejb.Singleton;

/**
 * Stand-in for the host platform's model API: holds one model in memory, read at start from the
 * properties file that the system property de.vw.exam.stubs.model names (as
 * stubs/sample-model.properties): model.id, and for each element element.KEY.uuid, .kind,
 * .parent (the parent's key), .visible (false hides its version) and its tag values
 * element.KEY.tag.STEREOTYPE_KEY.TAG_DEFINITION_KEY. An element's name is its key; ids are
 * assigned in the order of the keys.
 */
@Singleton
public class ModelAPILocal {
	public static final String PROPERTY_MODEL_FILE = "de.vw.exam.stubs.model";
	private static final Pattern ELEMENT_UUID = Pattern.compile("element\\.([^.]+)\\.uuid");
	private static final Pattern TAG_VALUE = Pattern.compile("element\\.([^.]+)\\.tag\\.([^.]+)\\.([^.]+)");

	private String modelId;
	private final Map<Long, Element> elements = new LinkedHashMap<>();

	@PostConstruct
	void load() {
		Properties model = new Properties();
		try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty(PROPERTY_MODEL_FILE)))) {
			model.load(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		modelId = model.getProperty("model.id");

		SortedSet<String> keys = new TreeSet<>();
		for (String name : model.stringPropertyNames()) {
			Matcher matcher = ELEMENT_UUID.matcher(name);
			if (matcher.matches()) {
				keys.add(matcher.group(1));
			}
		}
		Map<String, Element> byKey = new HashMap<>();
		for (String key : keys) {
			String kind = model.getProperty("element." + key + ".kind");
			Element element = new Element(elements.size() + 1, key, model.getProperty("element." + key + ".uuid"), kind == null ? null : ElementKind.valueOf(kind),
					!"false".equals(model.getProperty("element." + key + ".visible")));
			elements.put(element.id, element);
			byKey.put(key, element);
		}
		for (Element element : elements.values()) {
			String parent = model.getProperty("element." + element.name + ".parent");
			element.parentId = parent == null ? null : byKey.get(parent).id;
		}
		for (String name : model.stringPropertyNames()) {
			Matcher matcher = TAG_VALUE.matcher(name);
			if (matcher.matches()) {
				TagAssignmentsSO tags = byKey.get(matcher.group(1)).version.getTagAssignments();
				TagStereotypeAssignmentSO assign = tags.computeIfAbsent(IdUtil.asXML(byKey.get(matcher.group(2)).id), id -> new TagStereotypeAssignmentSO());
				SOUtil.getTagValue(assign, IdUtil.asXML(byKey.get(matcher.group(3)).id), true).setValue(model.getProperty(name));
			}
		}
	}

	public String getModelId() {
		return modelId;
	}

	public Long findElementIdByUUID(String uuid) {
		Map<Long, IElement> found = select(element -> element.uuid.equals(uuid));
		return found.isEmpty() ? IdUtil.NULLID_PO : found.keySet().iterator().next();
	}

	/** The elements of the given kinds with the given UUIDs; the stand-in model deletes nothing. */
	public Map<Long, IElement> findElementsByUUID(Collection<String> uuids, EnumSet<ElementKind> kinds, boolean includeDeleted) {
		return select(element -> uuids.contains(element.uuid) && kinds.contains(element.kind));
	}

	/** The children of the given kinds, in the order of their ids; the stand-in model deletes nothing. */
	public Map<Long, IElement> findElementsByParentId(Long parentId, EnumSet<ElementKind> kinds, boolean includeDeleted) {
		return select(element -> parentId.equals(element.parentId) && kinds.contains(element.kind));
	}

	public IElement getElementById(Long id) {
		return elements.get(id);
	}

	/** Stores the tag assignments as the element's next version, if its version is still the one with the lock value. */
	public void store(long elementId, TagAssignmentsSO tagAssignments, long lockv) {
		Element element = elements.get(elementId);
		if (element.version.getLockv() != lockv) {
			throw new IllegalStateException("Element " + elementId + " was changed after lock value " + lockv);
		}
		element.version = new Version(elementId, lockv + 1, new TagAssignmentsSO(tagAssignments));
	}

	private Map<Long, IElement> select(Predicate<Element> filter) {
		Map<Long, IElement> result = new LinkedHashMap<>();
		for (Element element : elements.values()) {
			if (filter.test(element)) {
				result.put(element.id, element);
			}
		}
		return result;
	}

	private static final class Element implements IElement {
		private final long id;
		private final String name;
		private final String uuid;
		private final ElementKind kind;
		private final boolean visible;
		private Long parentId;
		private Version version;

		Element(long id, String name, String uuid, ElementKind kind, boolean visible) {
			this.id = id;
			this.name = name;
			this.uuid = uuid;
			this.kind = kind;
			this.visible = visible;
			this.version = new Version(id, 1, new TagAssignmentsSO());
		}

		@Override
		public long getId() {
			return id;
		}

		@Override
		public Long getPOId() {
			return IdUtil.asPO(id);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean hasVersion() {
			return visible;
		}

		@Override
		public IElementVersionPO getVersion() {
			return visible ? version : null;
		}
	}

	private static final class Version implements IElementVersionPO {
		private final Key key;
		private final long lockv;
		private final TagAssignmentsSO tagAssignments;

		Version(long elementId, long lockv, TagAssignmentsSO tagAssignments) {
			this.key = new Key(elementId);
			this.lockv = lockv;
			this.tagAssignments = tagAssignments;
		}

		@Override
		public Key getId() {
			return key;
		}

		@Override
		public long getLockv() {
			return lockv;
		}

		@Override
		public TagAssignmentsSO getTagAssignments() {
			return tagAssignments;
		}
	}
}
