/*
 * Holds a file's name, size text and path for File_Adapter rows; the fields are public, so the
 * accessors and direct field access reach the same values.
 */
package raldalix.com;

public class File_Object {

	public String FileName;
	public String FileSize;	
	public String FilePath;
	
	public String getFileName() {
		return FileName;
	}
	public void setFileName(String fileName) {
		FileName = fileName;
	}
	public String getFileSize() {
		return FileSize;
	}
	public void setFileSize(String fileSize) {
		FileSize = fileSize;
	}
	public String getFilePath() {
		return FilePath;
	}
	public void setFilePath(String filePath) {
		FilePath = filePath;
	}
	
	
}
