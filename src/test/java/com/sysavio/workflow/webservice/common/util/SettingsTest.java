/*
 * Checks the values that RetryConfiguration, DeleteConfiguration and ConfiguredAssetFolderHelper
 * read, each reached as a singleton through getInstance.
 */
package com.sysavio.workflow.webservice.common.util;

import static org.junit.Assert.assertEquals;

import com.sysavio.workflow.webservice.common.DeleteConfiguration;
import com.sysavio.workflow.webservice.common.RetryConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Reads the settings folder of the test run, src/test/settings.
 */
public class SettingsTest {
	@Test
	public void configurationsReadTheFolderAndKeepTheDefaultOfAMissingSetting() {
		assertEquals(0, RetryConfiguration.getInstance().getWaitTimeBeforeRetry());
		// numberOfRetryAttempts is not in the folder.
		assertEquals(3, RetryConfiguration.getInstance().getNumberOfRetryAttempts());
		assertEquals(".*\\.(tmp|part)$", DeleteConfiguration.getInstance().getSafeDeleteFileFilterRegex());
	}

	@Test
	public void assetFolderHelperFindsTheRootFolderOfAPath() throws Exception {
		ConfiguredAssetFolderHelper helper = ConfiguredAssetFolderHelper.getInstance();
		Path derivedSub = Paths.get("target/assets/derived/sub");
		// Only derived/sub is created on disk before it is looked up. The mapped paths are looked
		// up with no folder made for them.
		Files.createDirectories(derivedSub);

		Path mapped = Paths.get("target/assets/mapped/t1/a.mov");
		assertEquals(Paths.get("target/assets/mapped"), helper.getRootPath(mapped));
		// getSubPath gives what is left after the root, here t1/a.mov.
		assertEquals(Paths.get("t1/a.mov"), helper.getSubPath(mapped, helper.getRootPath(mapped)));
		assertEquals(derivedSub, helper.getRootPath(derivedSub.resolve("x.mp4")));
		assertEquals(Paths.get("/content/data"), helper.getRootPath(Paths.get("/content/data/x/y.mov")));
		// /content/database is not under /content/data even though it shares that text as a
		// prefix, so the root falls back to /.
		assertEquals(Paths.get("/"), helper.getRootPath(Paths.get("/content/database/y.mov")));
	}
}
