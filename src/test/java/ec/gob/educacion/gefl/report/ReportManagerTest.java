/*
 * Exercises ReportManager.print with parameters alone, a list of maps, and a JDBC connection, and
 * checks each result by counting PostScript page markers in the file that the printer.file
 * property names. Class setup points that property at target/printed.ps, compiles report.jasper,
 * starts an Atomos OSGi framework and clicks the default button of each dialog that opens. Each
 * test deletes the file first, so a count covers only that test's printing.
 */
package ec.gob.educacion.gefl.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

import net.sf.jasperreports.engine.JasperCompileManager;

import org.apache.felix.atomos.Atomos;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Constants;

public class ReportManagerTest {
	private static final String ID = "gefl.report.test";
	private static final File printed = new File("target/printed.ps");

	@BeforeClass
	public static void startPlatform() throws Exception {
		// Must be set before any print, since the default print service opens this file when it is
		// looked up.
		System.setProperty("printer.file", printed.getPath());
		JasperCompileManager.compileReportToFile("target/test-classes/reports/report.jrxml");
		// org.eclipse.core.contenttype requires a Declarative Services extender, which no job uses
		Atomos.newAtomos().newFramework(Map.of(Constants.FRAMEWORK_SYSTEMCAPABILITIES_EXTRA,
				"osgi.extender;osgi.extender=osgi.component;version:Version=1.4")).start();
		// presses Print in each print dialog, as the user would
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog)
				EventQueue.invokeLater(((JDialog) e.getSource()).getRootPane().getDefaultButton()::doClick);
		}, AWTEvent.WINDOW_EVENT_MASK);
	}

	@Before
	public void newPrinterFile() {
		printed.delete();
	}

	private long pages() throws Exception {
		// ISO-8859-1 maps every byte to a char, so binary PostScript content cannot fail to
		// decode.
		return Files.lines(printed.toPath(), StandardCharsets.ISO_8859_1).filter(line -> line.startsWith("%%Page:")).count();
	}

	@Test
	public void printsFromParameters() throws Exception {
		// Wrapped in a HashMap because Map.of is immutable and print writes into the map, as the
		// IMAGE_DIR check shows.
		ReportManager.print(ID, "report.jasper", new HashMap<>(Map.of("TITLE", "GEFL")));
		assertEquals(1, pages());
	}

	@Test
	public void printsBeansWithImageDir() throws Exception {
		Map<String, Object> parameters = new HashMap<>();
		ReportManager.print(ID, "report.jasper", parameters, List.<Object>of(Map.of("NAME", "a"), Map.of("NAME", "b")));
		assertEquals(2, pages());
		assertEquals(new File("target/test-classes/reports").toURI() + "/", parameters.get("IMAGE_DIR"));
	}

	@Test
	public void printsQueryRows() throws Exception {
		try (var conn = DriverManager.getConnection("jdbc:h2:mem:")) {
			// The unnamed in-memory H2 database lasts only while conn is open, so printing happens
			// inside the try.
			conn.createStatement().execute("CREATE TABLE ITEM(NAME VARCHAR); INSERT INTO ITEM VALUES ('a'), ('b'), ('c')");
			ReportManager.print(ID, "report.jasper", new HashMap<>(), conn);
		}
		assertEquals(3, pages());
	}

	@Test
	public void missingReportPrintsNothing() {
		ReportManager.print(ID, "missing.jasper", new HashMap<>());
		// Looking up the print service creates the file, so its absence shows print stopped before
		// that.
		assertFalse(printed.exists());
	}
}
