package raldalix.com;

import android.graphics.Bitmap;

/**
 * Plain holder for one gallery image: its check mark, its tap order (0 when unnumbered) and its
 * thumbnail.
 */
public class Image_Object {

	public int Id;
	public String Name;
	public String Path;
	public int Size;
	public boolean Check;
	public int Order;
	public Bitmap Thumbnail;
	
	public void setId(int id) {
		Id = id;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getPath() {
		return Path;
	}
	public void setPath(String path) {
		Path = path;
	}
	public void setSize(int size) {
		Size = size;
	}
	public boolean getCheck() {
		return Check;
	}
	public void setCheck(boolean check) {
		Check = check;
	}
	public int getOrder() {
		return Order;
	}
	public void setOrder(int order) {
		Order = order;
	}
	public Bitmap getThumbnail() {
		return Thumbnail;
	}
	public void setThumbnail(Bitmap thumbnail) {
		Thumbnail = thumbnail;
	}
}
