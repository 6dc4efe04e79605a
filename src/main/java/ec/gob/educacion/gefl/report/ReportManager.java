package ec.gob.educacion.gefl.report;

import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Fills JasperReports templates from a plugin's "reports" folder and prints them by way of a
 * temporary PDF file.
 */
public class ReportManager {
	/**
	 * Imprime un reporte
	 * @param reportFile nombre del reporte
	 * @param parameters parametros del reporte
	 */	
	public static void print(String pluginID, String reportFile, Map<String,Object> parameters) {
		// Failures are only printed to stderr, so the caller gets no exception or result.
		try {			
			FileInputStream report = loadReport(pluginID, reportFile);
			JasperPrint print = JasperFillManager.fillReport(report, parameters);
			printReport(print);
		} catch (IOException | JRException | PrinterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Imprime un reporte a partir de una coleccion de beans
	 * @param reportFile nombre del reporte
	 * @param parameters parametros del reporte, se agrega IMAGE_DIR con la carpeta de reportes
	 * @param reportCollection datos del reporte
	 */
	public static void print(String pluginID, String reportFile, Map<String,Object> parameters, List<Object> reportCollection) {
		try {
			Bundle bundle = Platform.getBundle(pluginID);
			URL         fileURL = bundle.getEntry("reports");
			URL         url     = FileLocator.resolve (fileURL);
			
			// This writes into the caller's map, so the map must be mutable. The value is the
			// resolved folder URL plus a trailing slash, so templates can append image names to
			// it.
			parameters.put("IMAGE_DIR", url+"/");
			JRDataSource jrds = new JRBeanCollectionDataSource(reportCollection);
			FileInputStream report = loadReport(pluginID, reportFile);
			JasperPrint print = JasperFillManager.fillReport(report, parameters, jrds); 
			printReport(print);
		} catch (IOException | JRException | PrinterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Imprime un reporte
	 * @param reportFile nombre del reporte
	 * @param parameters parametros del reporte
	 * @param conn conexion jdbc para obtener los datos when you want to submit an open DB connection
	 */	
	public static void print(String pluginID, String reportFile, Map<String, Object> parameters, Connection conn) {
		try{
			FileInputStream report = loadReport(pluginID, reportFile);
			JasperPrint print = JasperFillManager.fillReport(report, parameters, conn);
			printReport(print);
		} catch (IOException | JRException | PrinterException e) {
			e.printStackTrace();
		}
	}	
	
	private static FileInputStream loadReport(String pluginID, String reportFile) throws IOException {
		//get the Bundle object for this plugin
		Bundle bundle = Platform.getBundle(pluginID);
		URL         fileURL = bundle.getEntry("reports");
		URL         url     = FileLocator.resolve (fileURL);
		// The URL path is opened as a local file, so the bundle's reports folder must exist on
		// disk. An unknown plugin ID or a missing folder ends in a NullPointerException, which the
		// print methods do not catch.
		return new FileInputStream(url.getPath()+"/"+reportFile);
	}
	
	private static void printReport(JasperPrint print) throws JRException, IOException, PrinterException {
		File pdf = File.createTempFile("output.", ".pdf");
		// Closing the stream here writes the whole PDF before PDFBox reads the same file back.
		try (FileOutputStream out = new FileOutputStream(pdf)) {
			JasperExportManager.exportReportToPdfStream(print, out);
		}
		PDDocument doc = PDDocument.load(pdf);
		doc.print();
		doc.close();
	}
	
}
