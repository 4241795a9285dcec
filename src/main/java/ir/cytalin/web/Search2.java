/*
 * Holds one search result as eight string fields that start as empty strings, so a getter returns
 * "" rather than null until its setter is called. Each getter and setter reads or writes one field
 * directly, with no checks.
 */
package ir.cytalin.web;

public class Search2 {
	private String result_url = "",
			result_title = "",
			result_snippet = "",
			result_view_url = "",
			hejriCrawlDate = "",
			DiffFromCrawl = "",
			result_type = "",
			half_price = "";

	public String getDiffFromCrawl() {
		return DiffFromCrawl;
	}

	public String getHalf_price() {
		return half_price;
	}


	public String getHejriCrawlDate() {
		return hejriCrawlDate;
	}

	public String getResult_snippet() {
		return result_snippet;
	}

	public String getResult_title() {
		return result_title;
	}

	public String getResult_type() {
		return result_type;
	}

	public String getResult_url() {
		return result_url;
	}

	public String getResult_view_url() {
		return result_view_url;
	}

	public void setDiffFromCrawl(String diffFromCrawl) {
		DiffFromCrawl = diffFromCrawl;
	}

	public void setHalf_price(String half_price) {
		this.half_price = half_price;
	}

	public void setHejriCrawlDate(String hejriCrawlDate) {
		this.hejriCrawlDate = hejriCrawlDate;
	}

	public void setResult_snippet(String result_snippet) {
		this.result_snippet = result_snippet;
	}

	public void setResult_title(String result_title) {
		this.result_title = result_title;
	}

	public void setResult_type(String result_type) {
		this.result_type = result_type;
	}

	public void setResult_url(String result_url) {
		this.result_url = result_url;
	}

	public void setResult_view_url(String result_view_url) {
		this.result_view_url = result_view_url;
	}

	@Override
	public String toString() {
		// Joins title, snippet and view URL with "\n". For example, title "A", snippet "B" and
		// view URL "c" give "A\nB\nc". The other five fields are left out, and an empty field
		// still produces its own line.
		return result_title + "\n" + result_snippet + "\n" +
				result_view_url;
	}
}
