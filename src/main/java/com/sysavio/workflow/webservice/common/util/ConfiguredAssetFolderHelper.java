package com.sysavio.workflow.webservice.common.util;

import com.mediakind.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

/**
 * This class reads the configured PMM asset folder paths and 
 * provides the assets directories path and root asset folders.
 *    
 *
 */
public class ConfiguredAssetFolderHelper {
	protected static final String PMM_SETTINGS_GROUP = "com.ericsson.cms.pmm.pmm";
	
	protected static final String UNMAPPED_FILES_DIR = "unmappedAssets";
	protected static final String MAPPED_FILES_DIR = "mappedAssets";
	protected static final String DERIVED_FILES_DIR = "derivedAssets";
	protected static final String UPLOAD_FILES_DIR = "uploadedAssets";

	private static final Path ROOT_PATH = Paths.get("/");
	protected static final Path CONTENT_DATA_PATH = Paths.get("/content/data");
	
	/**
	 * Created lazily on the first getInstance call and shared after that.
	 */
	private static ConfiguredAssetFolderHelper instance = null;

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ConfiguredAssetFolderHelper.class));
	
	private String unmappedFilesDirectory;
	private String mappedFilesDirectory;
	private String derivedFilesDirectory;
	
	private Path mappedAssetsDir;
	private Path unmappedAssetsDir;
	private Path uploadedAssetsDir;

	/**
	 * Gets the ConfiguredAssetFolderHelper instance.
	 * 
	 * @return the ConfiguredAssetFolderHelper instance.
	 */
	public static ConfiguredAssetFolderHelper getInstance() {
		if (instance == null) {
			instance = new ConfiguredAssetFolderHelper();
		}

		return instance;
	}

	public String getUnmappedFilesDirectory() {
		// The setting is read once and then kept, so later changes to the setting are not seen
		// here. If the setting is absent, new File(null) throws NullPointerException and the field
		// stays null.
		if (unmappedFilesDirectory == null) {
			unmappedFilesDirectory = NeptuneSettingUtils.getNeptuneSettingValue(PMM_SETTINGS_GROUP,
					UNMAPPED_FILES_DIR);
			validateConfigurationDirectory(unmappedFilesDirectory, UNMAPPED_FILES_DIR);
		}
		return unmappedFilesDirectory;
	}

	public String getMappedFilesDirectory() {
		if (mappedFilesDirectory == null) {
			mappedFilesDirectory = NeptuneSettingUtils.getNeptuneSettingValue(PMM_SETTINGS_GROUP,
					MAPPED_FILES_DIR);
			validateConfigurationDirectory(mappedFilesDirectory, MAPPED_FILES_DIR);
		}
		return mappedFilesDirectory;
	}

	public String getDerivedFilesDirectory() {
		if (derivedFilesDirectory == null) {
			derivedFilesDirectory = NeptuneSettingUtils.getNeptuneSettingValue(PMM_SETTINGS_GROUP,
					DERIVED_FILES_DIR);
			validateConfigurationDirectory(derivedFilesDirectory, DERIVED_FILES_DIR);
		}
		return derivedFilesDirectory;
	}

	/**
	 * Only logs. The path is kept and returned even when it is not a directory.
	 */
	private void validateConfigurationDirectory(String path, String configName) {
		
		File file = new File(path);
		if (!file.isDirectory()) {
			logger.error("[Configuration Error] " + configName + " and path : " + path + " does not exist");
		}
	}

	/**
	 * Gets the configured mapped assets folder as a Path.
	 * 
	 * @return the configured mapped assets folder as a Path.
	 */
	public Path getMappedAssetsDir() {
		if (mappedAssetsDir == null) {
			mappedAssetsDir = Paths.get(getMappedFilesDirectory());
		}

		return mappedAssetsDir;
	}
	
	/**
	 * Gets the configured unmapped assets folder as a Path.
	 * 
	 * @return the configured unmapped assets folder as a Path.
	 */
	public Path getUnmappedAssetsDir() {
		if (unmappedAssetsDir == null) {
			unmappedAssetsDir = Paths.get(getUnmappedFilesDirectory());
		}

		return unmappedAssetsDir;
	}
	
	/**
	 * Gets the sorted subdirectories of the configured derived assets folder, followed by the folder itself.
	 * 
	 * @return the derived assets subdirectories and the configured derived assets folder.
	 */
	public List<Path> getDerivedAssetsDir() {
		// Not cached, so subdirectories added later are seen on the next call.
		Path derivedAssetsDir = Paths.get(getDerivedFilesDirectory());
		List<Path> derivedAssetsDirectories = new ArrayList<>();
		
		// listFiles returns null when the folder is missing or unreadable. Then the list holds
		// only the folder itself.
		File[] dirs = derivedAssetsDir.toFile().listFiles(File::isDirectory);
		if (dirs != null) {
			try (Stream<File> fileStream = Arrays.stream(dirs)) {
				// Sorted by Path natural order, e.g. [derived/a, derived/b], and the folder itself
				// is appended after them.
				derivedAssetsDirectories = fileStream.map(File::toPath).sorted().collect(Collectors.toList());
			}
		}
		
		// The parent goes after its subdirectories so getRootPath matches the deeper root first.
		// For example, derived/a/x.mp4 resolves to derived/a.
		derivedAssetsDirectories.add(derivedAssetsDir);
		return derivedAssetsDirectories;
	}

	/**
	 * Gets the configured uploaded assets folder as a Path.
	 * 
	 * @return the configured uploaded assets folder as a Path.
	 */
	public Path getUploadedAssetsDir() {
		// Unlike the other folders, this setting is not checked for being a directory.
		if (uploadedAssetsDir == null) {
			uploadedAssetsDir = Paths.get(NeptuneSettingUtils.getNeptuneSettingValue(PMM_SETTINGS_GROUP,
					UPLOAD_FILES_DIR));
		}

		return uploadedAssetsDir;
	}
	
	/**
	 * Gets the root folders of mapped, unmapped, derived and uploaded assets and /content/data in the posix file system 
	 * 
	 * @return a list of paths of mapped, unmapped, derived and uploaded assets and /content/data in the posix file system.
	 */
	public List<Path> getRootAssetsFolders() {
		// Order matters because getRootPath returns the first folder that is a prefix of the path.
		List<Path> rootAssetsFolders = new ArrayList<Path>();
		
		rootAssetsFolders.add(getMappedAssetsDir());
		rootAssetsFolders.add(getUnmappedAssetsDir());
		rootAssetsFolders.addAll(getDerivedAssetsDir());
		rootAssetsFolders.add(getUploadedAssetsDir());
		rootAssetsFolders.add(CONTENT_DATA_PATH);

		return rootAssetsFolders;
	}
	
	/**
	 * Gets the path relative to the rootPath folder in the posix file system
	 * 
	 * @param path the path
	 * @param rootPath the root asset folder path
	 * @return the path relative to the given root folder.
	 */
	public Path getSubPath(Path path, Path rootPath) {
		// Example: root /content/data and path /content/data/x/y give x/y. A path outside the root
		// gives ".." segments.
		return rootPath.relativize(path);		
	}
	
	/**
	 * Gets the root asset folder that contains the given path in the posix file system
	 * 
	 * @param path the path
	 * @return the root asset folder, or root posix path if the path is not in root asset folders.
	 */
	public Path getRootPath(Path path) {
		for (Path assetFolderPath : getRootAssetsFolders()) {
			// Path.startsWith compares whole name elements, so /content/database does not match
			// /content/data.
			if (path.startsWith(assetFolderPath)) {
				return assetFolderPath;
			}
		}
		return ROOT_PATH;
	}
}
