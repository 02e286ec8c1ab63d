/*
 * Runs the app's RaldabexService against the data server, started once for the class. The first
 * test follows a download end to end: the country list fetched on a background thread, a country's
 * courses stored as an encrypted file, the course details, a repeat update that reports nothing
 * new, and map tiles whose grid, read from descr.txt, must hold every hole point. The second shows
 * that a stored list survives a stopped server and that a body cut mid-list yields the countries
 * parsed before the break.
 */
package com.raldabex.base.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.encryption.GolfcourseDecryptor;
import com.raldabex.base.model.Country;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.TestHoleData;
import com.raldabex.base.model.hole.AbsHoleOption;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.utils.FileUtils;
import com.raldabex.base.utils.GeoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.DataServer;

/**
 * Downloads the country list, a country's courses and a course's map tiles from the data-server
 * stand-in through the app's own service and DAO code, and decodes what it packed.
 */
@RunWith(RobolectricTestRunner.class)
public class DataServerDownloadTest {

	@BeforeClass
	public static void startServer() throws Exception {
		DataServer.start();
	}

	@AfterClass
	public static void stopServer() {
		DataServer.stop();
	}

	@Test
	public void downloadsCountriesCoursesAndMaps() throws Exception {
		RaldabexApplication app = (RaldabexApplication) RuntimeEnvironment.getApplication();
		RaldabexService service = app.getRaldabexService();

		// countries arrive on the DAO's own thread
		service.prefetchCountries(app);
		// Polls up to 200 times at 50 ms, about 10 s, until this country id is found.
		for (int i = 0; i < 200 && service.findCountryById(5001) == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("Bedfordshire", service.getCountryStates(5).get(0).getName());
		assertTrue(new File(app.getDataStoragePath(), "countries.xml").exists());

		assertNotNull(service.updateCourses(app, 1, true));
		List<GolfCourse> courses = service.getCourses(1);
		assertEquals(1, courses.size());
		GolfCourse course = courses.get(0);
		assertEquals(4, course.getId());

		byte[] packed = FileUtils.readFromFile(new FileInputStream(app.getDataStoragePath() + "country_1/data_4.dat"));
		// The stored file decrypts byte for byte to the test data's hole xml for course 4.
		assertEquals(TestHoleData.getHoleXml(4), new String(GolfcourseDecryptor.getInstance().processDecrypt(packed), "UTF-8"));
		assertTrue(service.fillCourseDetails(app, course));
		assertEquals(18, course.getHoles().size());

		// the next start reads the stored courses again; the storage path has a '_' here
		service.loadCourseData(app);
		assertTrue(new File(app.getDataStoragePath(), "country_1/data_4.dat").exists());

		// the same version again: nothing new
		assertEquals(app.getString(com.raldabex.base.R.string.data_updated) + ".", service.updateCourses(app, 1, true));

		// every hole point lies on the tiles
		assertEquals(0, service.getMapData(1, 4, app));
		File dir = new File(app.getDataStoragePath() + "maps_data/country_1/golfcourse_4");
		Scanner descr = new Scanner(new File(dir, "descr.txt"), "UTF-16");
		// descr.txt is UTF-16 text holding the zoom, one skipped token, latitude, longitude, then
		// the tile column and row counts.
		int zoom = descr.nextInt();
		descr.next();
		double lat = Double.parseDouble(descr.next()), lon = Double.parseDouble(descr.next());
		int cols = descr.nextInt(), rows = descr.nextInt();
		// The tile at the highest column and row must exist, so the whole grid was written.
		assertTrue(new File(dir, "map_" + (cols - 1) + "_" + (rows - 1) + ".jpg").exists());
		for (Hole hole : course.getHoles()) {
			for (AbsHoleOption option : hole.getHoleElements()) {
				XYPoint p = GeoUtils.LLToXY(option.getXyPoint().y, option.getXyPoint().x, lon, lat, zoom);
				// Points are checked against the grid of 256-pixel tiles: with 3 columns a point
				// needs 0 <= x < 768.
				assertTrue(p.x >= 0 && p.x < cols * 256 && p.y >= 0 && p.y < rows * 256);
			}
		}
	}

	@Test
	public void countryListIsKeptAndADownloadFailsWhileTheServerIsDownAndTheListIsCutShortByABrokenBody() throws Exception {
		RaldabexApplication app = (RaldabexApplication) RuntimeEnvironment.getApplication();
		RaldabexService service = app.getRaldabexService();
		File stored = new File(app.getDataStoragePath(), "countries.xml");
		// A temporary data folder gets a countries.xml cut 10 characters into the opening tag of
		// country 5, so the served body breaks off inside it.
		File data = Files.createTempDirectory("stubs").toFile();
		String countries = new String(Files.readAllBytes(Paths.get("stubs/data/countries.xml")), "UTF-8");
		Files.write(new File(data, "countries.xml").toPath(),
				countries.substring(0, countries.indexOf("<country id=\"5\"") + 10).getBytes("UTF-8"));
		try {
			// a list stored earlier, France only
			Files.write(stored.toPath(), "<countries><country id=\"1\" name=\"France\" idParent=\"0\"/></countries>".getBytes("UTF-8"));
			DataServer.stop();
			service.prefetchCountries(app);
			// With the server stopped there is no change to poll for, so the test sleeps a fixed
			// second before checking the stored list.
			Thread.sleep(1000);
			assertEquals(Arrays.asList("France"), names(service.getCountries(app)));
			// a country's download fails as a refused answer does
			assertEquals(app.getString(com.raldabex.base.R.string.update_failed), service.updateCourses(app, 1, true));

			// the server's body breaks off in the third country
			System.setProperty("stubs.data", data.getPath());
			DataServer.start();
			service.prefetchCountries(app);
			// Waits while the list still holds only the stored country, up to about 10 s.
			for (int i = 0; i < 200 && service.getCountries(app).size() == 1; i++) {
				Thread.sleep(50);
			}
			// The two countries read before the break replace the stored single-country list.
			assertEquals(Arrays.asList("Belgium", "France"), names(service.getCountries(app)));
		} finally {
			// Restores the default data and restarts the server, so the class's other test and the
			// after-class stop find it running.
			System.clearProperty("stubs.data");
			DataServer.stop();
			DataServer.start();
		}
	}

	private static List<String> names(List<Country> countries) {
		List<String> names = new ArrayList<String>();
		for (Country country : countries) {
			names.add(country.getName());
		}
		return names;
	}
}
