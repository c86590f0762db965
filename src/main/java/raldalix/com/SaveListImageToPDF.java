package raldalix.com;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Writes folder/name.pdf with one image a page, each page the size of its image, in the list's
 * order. A non-empty password encrypts the PDF so that it opens only with that password. A file
 * that cannot be written or an image that cannot be read throws.
 */
public class SaveListImageToPDF {

	public SaveListImageToPDF(ArrayList<String> arrImagePath, String DestinationFolder,
			String FileName, String Password) throws Exception {
		Document document = new Document();
		try {
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(
					new File(DestinationFolder, FileName + ".pdf")));
			if (!Password.equals("")) {
				writer.setEncryption(Password.getBytes(), null, PdfWriter.ALLOW_PRINTING,
						PdfWriter.ENCRYPTION_AES_128);
			}
			document.setMargins(0, 0, 0, 0);
			for (int i = 0; i < arrImagePath.size(); i++) {
				Image image = Image.getInstance(arrImagePath.get(i));
				document.setPageSize(new Rectangle(image.getWidth(), image.getHeight()));
				if (!document.isOpen()) {
					document.open();
				} else {
					document.newPage();
				}
				image.setAbsolutePosition(0, 0);
				document.add(image);
			}
		} finally {
			if (document.isOpen()) {
				document.close();
			}
		}
	}
}
