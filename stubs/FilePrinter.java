// Stands in for a printer, which these machines lack: the default print service is the JDK's
// PostScript stream service, writing to the file that the system property "printer.file" names.
import java.io.FileOutputStream;
import java.io.IOException;
import javax.print.*;
import javax.print.attribute.AttributeSet;

public class FilePrinter extends PrintServiceLookup {
	public PrintService getDefaultPrintService() {
		try {
			return StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE,
					"application/postscript")[0].getPrintService(new FileOutputStream(System.getProperty("printer.file")));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Lists none, unlike platform lookups, which list installed printers.
	 */
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		return new PrintService[0];
	}

	public PrintService[] getPrintServices() {
		return new PrintService[0];
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}
}
