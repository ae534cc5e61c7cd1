package de.vw.exam.server.bo.modelling.modelapi.api;

import de.vw.exam.server.bo.modelling.modelapi.api.local.GeneratorModelAPILocal;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.EJB;
import javax.ejb.Stateless;

/**
 * Stand-in for the host platform's service import: it reads no specification, but lists the files
 * below the local path and records, for the model configuration group and name, what it imported.
 */
@Stateless
public class ServiceImportAPILocal implements IServiceImportAPI {
	private static final Logger LOG = Logger.getLogger(ServiceImportAPILocal.class.getName());

	/** One line an import, in their order: "group/name [files below the local path]". */
	public static final List<String> IMPORTED = Collections.synchronizedList(new ArrayList<>());

	@EJB
	private GeneratorModelAPILocal generatorModelAPI;

	@Override
	public void run(String sessionId, ServiceImportInfos infos) {
		generatorModelAPI.checkSession(sessionId);
		Path root = infos.localPath.toPath();
		try (Stream<Path> files = Files.walk(root)) {
			String record = infos.modelConfigGroup + "/" + infos.modelConfigName + " "
					+ files.filter(Files::isRegularFile).map(file -> root.relativize(file).toString().replace('\\', '/')).sorted().collect(Collectors.toList());
			IMPORTED.add(record);
			LOG.info("Service import " + record);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
