/*
 * Holds the fields of one parsed video result, all fixed at construction.
 */
package ir.cytalin.video;

public class Video2 {

	private final String result_title;
	private final String result_img;
	private final String result_url;
	private final String page_url;
	private final String result_duration_in_second;
	/**
	 * Total hit count for the query. Video reads it only from the first result to decide whether
	 * more pages exist.
	 */
	private final int total_hits;
	
	public Video2(String result_title, String result_img, String result_url, String page_url, String result_duration_in_second, int total_hits){
		this.result_title = result_title;
		this.result_img = result_img;
		this.result_url = result_url;
		this.page_url = page_url;
		this.result_duration_in_second = result_duration_in_second;
		this.total_hits = total_hits;
	}

	public String getPage_url() {
		return page_url;
	}

	public String getResult_duration_in_second() {
		return result_duration_in_second;
	}

	public String getResult_img() {
		return result_img;
	}

	public String getResult_title() {
		return result_title;
	}

	public String getResult_url() {
		return result_url;
	}

	public int getTotal_hits() {
		return total_hits;
	}
}
