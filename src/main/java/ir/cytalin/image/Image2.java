/*
 * Plain holder for one image search result: id, alt text, image and page URLs, a param value, and
 * width, height and core values, all stored as strings.
 */
package ir.cytalin.image;

public class Image2 {

    private String id;
    private String image_alt;
    private String imageUrl;
    private String page_url;
    private String param;
	private String image_width;
	private String image_height;
	private String image_core;

	/**
	 * Every field stays null until its setter is called.
	 */
	public Image2() {
    }

	public String getId() {
		return id;
	}
	public String getImage_alt() {
		return image_alt;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getPage_url() {
		return page_url;
	}
	/**
	 * Named getParams while the setter is setParam; both use the same param field.
	 */
	public String getParams() {
		return param;
	}
	public String getImage_width() {
		return image_width;
	}
	public String getImage_height() {
		return image_height;
	}
	public String getImage_core() {
		return image_core;
	}
    public void setId(String id) {
        this.id = id;
    }
	public void setImage_alt(String image_alt) {
		this.image_alt = image_alt;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setPage_url(String page_url) {
		this.page_url = page_url;
	}
	public void setParam(String p) {
		this.param = p;
	}
	public void setImage_width(String image_width) {
		this.image_width = image_width;
	}
	public void setImage_height(String image_height) {
		this.image_height = image_height;
	}
	public void setImage_core(String image_core) {
		this.image_core = image_core;
	}
}
