/*
 * Turns XML from product responses and a bundled asset into model objects. Pull-parser methods
 * build Bazaar2 or Catagorize lists, and DOM methods return the texts of tag elements as strings.
 * The pull methods share the instance field text, which holds the latest character data and is
 * copied into a field when the matching end tag arrives, so parses on one instance should not run
 * at the same time. The price range and result count found in a product document are kept in
 * fields and read through the getters after a parse. Parse errors go to crash logging; the pull
 * methods then return what they collected so far, and the DOM methods return null.
 */
package ir.cytalin.bazaar;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import ir.cytalin.news.Catagorize;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParserBazaar {

	/**
	 * Text of the most recent TEXT event, emptied at each START_TAG. An END_TAG copies it into the
	 * field named by that tag. Whitespace between tags also arrives as TEXT.
	 */
	private String text;
	/**
	 * Response-level values from the last pull parse that contained these tags. They are null
	 * until then and are not reset between parses, so a document lacking them leaves earlier
	 * values in place.
	 */
	private String minRangePrice, maxRangePrice, totalHit;

	String logTag = "XMLParserBazaar";

	/**
	 * Returns the same field as returnMinRange.
	 */
	public String getMinRangePrice(){
		return minRangePrice;
	}

	/**
	 * A product start tag creates a new Bazaar2, each known child end tag copies text into it, and
	 * the product end tag appends it, so only products whose end tag is reached are returned. Tag
	 * names match case-insensitively. On an XmlPullParserException or IOException, the products
	 * completed before the error are returned.
	 */
	public List<Bazaar2> parseBazaar(InputStream in) {
		List<Bazaar2> bazaars = new ArrayList<Bazaar2>();
		Bazaar2 bazaar = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			// With a null encoding, the parser determines the encoding itself from the stream.
			xpp.setInput(in, null);
			int eventType = xpp.getEventType();
			String name = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Clearing here makes an empty element such as <oldPrice/> store "" rather
					// than the whitespace or text left over from the previous element.
					text = "";
					if (name.equalsIgnoreCase("product")) {
						bazaar = new Bazaar2();
					}
					break;
				case XmlPullParser.TEXT:
					// Only the last TEXT event is kept, so an element's value is the text just
					// before its end tag.
					text = xpp.getText();
					break;

				case XmlPullParser.END_TAG:
					if (name.equalsIgnoreCase("productID")) {
						bazaar.setProdID(text);

					} else if (name.equalsIgnoreCase("category")) {
						bazaar.setCatID(text);

					} else if (name.equalsIgnoreCase("availabilityStatus")) {
						// The availability text fills both the availability and the status fields.
						bazaar.setAvailabilityStatus(text);
						bazaar.setStatus(text);

					} else if (name.equalsIgnoreCase("url")) {
						bazaar.setUrl(text);
					} else if (name.equalsIgnoreCase("title")) {
						bazaar.setName(text);
					} else if (name.equalsIgnoreCase("sellerFaName")) {
						bazaar.setSourceName(text);
					} else if (name.equalsIgnoreCase("availabilityStatus")) {
						bazaar.setStatus(text);
					} else if (name.equalsIgnoreCase("price")) {
						bazaar.setPrice(text);
					} else if (name.equalsIgnoreCase("oldPrice")) {
						bazaar.setOldPrice(text);
					} else if (name.equalsIgnoreCase("lastUpdateDate")) {
						bazaar.setUpdateTime(text);
					} else if (name.equalsIgnoreCase("hasSpecTable")) {
						bazaar.setHasTable(text);
					} else if (name.equalsIgnoreCase("image")) {
						bazaar.setImage(text);
					} else if (name.equalsIgnoreCase("originalImage")) {
						bazaar.setOriginImage(text);
					} else if (name.equalsIgnoreCase("minPriceRange")) {
						// These totals describe the whole response rather than one product, so
						// they go to instance fields read through the getters.
						minRangePrice = text;
					} else if (name.equalsIgnoreCase("maxPriceRange")) {
						maxRangePrice = text;
					} else if (name.equalsIgnoreCase("totalResNum")) {
						totalHit = text;
					} else if (name.equalsIgnoreCase("product")) {
						// The list keeps this reference, so the next product start tag must create
						// a new object rather than reuse this one.
						bazaars.add(bazaar);
					}

					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException ex) {
			FirebaseCrash.log(logTag+":parseBazaar");
			FirebaseCrash.logcat(Log.ERROR, logTag+":parseBazaar", ex+"");
			FirebaseCrash.report(ex);
		} catch (IOException ex) {
			FirebaseCrash.log(logTag+":parseBazaar*");
			FirebaseCrash.logcat(Log.ERROR, logTag+":parseBazaar*", ex+"");
			FirebaseCrash.report(ex);

		}

		return bazaars;
	}

	/**
	 * Builds categories from bazaar-category entries with cat-id and cat-name children. The list
	 * exists only after an all-catagorize start tag, so the result is null when that root is
	 * absent or parsing fails before it; after it, a failure returns the entries completed so far.
	 */
	public List<Catagorize> parseCatagorize(InputStream in) {

		List<Catagorize> catagorizes = null;
		Catagorize catagorize = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(in, null);
			int eventType = xpp.getEventType();
			String name = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					text = "";
					if (name.equalsIgnoreCase("all-catagorize")) {
						catagorizes = new ArrayList<Catagorize>();
					} else if (name.equalsIgnoreCase("bazaar-category")) {
						catagorize = new Catagorize();
					}
					break;

				case XmlPullParser.TEXT:
					text = xpp.getText();
					break;
				case XmlPullParser.END_TAG:
					if (name.equalsIgnoreCase("cat-id")) {
						catagorize.setCat_id(text);
					} else if (name.equalsIgnoreCase("cat-name")) {
						catagorize.setCat_name(text);
					} else if (name.equalsIgnoreCase("bazaar-category")) {
						// A new object is made at each bazaar-category start, so appended entries
						// never share state.
						catagorizes.add(catagorize);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException ex) {
			FirebaseCrash.log(logTag+":parseCatagorize");
			FirebaseCrash.logcat(Log.ERROR, logTag+":parseCatagorize", ex+"");
			FirebaseCrash.report(ex);

		} catch (IOException ex) {

			FirebaseCrash.log(logTag+":parseCatagorize*");
			FirebaseCrash.logcat(Log.ERROR, logTag+":parseCatagorize*", ex+"");
			FirebaseCrash.report(ex);
		}

		return catagorizes;
	}

	/**
	 * Parses the string as a DOM and returns the text of every tag element, at any depth, under
	 * the first tag-entity element, in document order. Returns null on any failure, including a
	 * missing tag-entity, where item(0) is null and the next call throws. Returns an empty list
	 * when tag-entity has no tag children.
	 */
	public List<String> parseCoveredStrores(String xml) {
		List<String> stores = null;
		try {
			stores = new ArrayList<String>();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			// A character stream is used because the XML is already a Java string, so no byte
			// encoding needs detecting.
			is.setCharacterStream(new StringReader(xml));
			Document doc = db.parse(is);
			NodeList nodesEntity = doc.getElementsByTagName("tag-entity");
			Element elEntity = (Element) nodesEntity.item(0);
			NodeList nodes = elEntity.getElementsByTagName("tag");

			Element e;
			for (int i = 0; i < nodes.getLength(); i++) {
				e = (Element) nodes.item(i);
				stores.add(e.getTextContent());
			}
		} catch (Exception ex) {
			FirebaseCrash.log(logTag+":parseCoveredStrores");
			FirebaseCrash.logcat(Log.ERROR, logTag+":parseCoveredStrores", ex+"");
			FirebaseCrash.report(ex);

			// Drops any tags already collected, so a caller gets either the full list or null.
			stores = null;
		}

		return stores;
	}

	/**
	 * Follows the same steps as parseCoveredStrores, but reads the tag elements under the first
	 * tag-list element.
	 */
	public List<String> parseTags(String xml) {
		List<String> tags = null;
		try {
			tags = new ArrayList<String>();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			Document doc = db.parse(is);
			NodeList nodesEntity = doc.getElementsByTagName("tag-list");
			Element elEntity = (Element) nodesEntity.item(0);
			NodeList nodes = elEntity.getElementsByTagName("tag");

			Element e;
			for (int i = 0; i < nodes.getLength(); i++) {
				e = (Element) nodes.item(i);
				tags.add(e.getTextContent());
			}
		} catch (Exception ex) {
			FirebaseCrash.log(logTag+":parseTags");
			FirebaseCrash.logcat(Log.ERROR, logTag+":parseTags", ex+"");
			FirebaseCrash.report(ex);

			// As in parseCoveredStrores, a partial list is discarded in favour of null.
			tags = null;
		}

		return tags;
	}

	/**
	 * Collects products only inside the category whose title attribute equals a fixed string and
	 * skips other categories. The current title changes at each category-entity start tag and is
	 * not cleared at its end tag, so it applies until the next category-entity begins. Field
	 * handling otherwise follows parseBazaar.
	 */
	public List<Bazaar2> parseMostPopularProduct(InputStream in) {
		List<Bazaar2> bazaars = new ArrayList<Bazaar2>();
		Bazaar2 bazaar = null;
		String title = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(in, null);
			int eventType = xpp.getEventType();
			String name = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					text = "";
					// The category-entity test comes first, so that tag never starts a product,
					// even inside the matching category.
					if(name.equalsIgnoreCase("category-entity"))
						title = xpp.getAttributeValue("","title");
					else if(title.equals("\u0645\u062d\u0628\u0648\u0628 \u062a\u0631\u06cc\u0646 \u0647\u0627")){
						if (name.equalsIgnoreCase("product")) {
							bazaar = new Bazaar2();
						}
					}
					break;
				case XmlPullParser.TEXT:
					text = xpp.getText();
					break;

				case XmlPullParser.END_TAG:
					// End tags outside the chosen category are ignored, so product fields and
					// response totals from other categories are never recorded.
					if(title.equals("\u0645\u062d\u0628\u0648\u0628 \u062a\u0631\u06cc\u0646 \u0647\u0627")) {
						if (name.equalsIgnoreCase("productID")) {
							bazaar.setProdID(text);

						} else if (name.equalsIgnoreCase("category")) {
							bazaar.setCatID(text);

						} else if (name.equalsIgnoreCase("availabilityStatus")) {
							bazaar.setAvailabilityStatus(text);
							bazaar.setStatus(text);

						} else if (name.equalsIgnoreCase("url")) {
							bazaar.setUrl(text);
						} else if (name.equalsIgnoreCase("title")) {
							bazaar.setName(text);
						} else if (name.equalsIgnoreCase("sellerFaName")) {
							bazaar.setSourceName(text);
						} else if (name.equalsIgnoreCase("availabilityStatus")) {
							bazaar.setStatus(text);
						} else if (name.equalsIgnoreCase("price")) {
							bazaar.setPrice(text);
						} else if (name.equalsIgnoreCase("oldPrice")) {
							bazaar.setOldPrice(text);
						} else if (name.equalsIgnoreCase("lastUpdateDate")) {
							bazaar.setUpdateTime(text);
						} else if (name.equalsIgnoreCase("hasSpecTable")) {
							bazaar.setHasTable(text);
						} else if (name.equalsIgnoreCase("image")) {
							bazaar.setImage(text);
						} else if (name.equalsIgnoreCase("originalImage")) {
							bazaar.setOriginImage(text);
						} else if (name.equalsIgnoreCase("minPriceRange")) {
							minRangePrice = text;
						} else if (name.equalsIgnoreCase("maxPriceRange")) {
							maxRangePrice = text;
						} else if (name.equalsIgnoreCase("totalResNum")) {
							totalHit = text;
						} else if (name.equalsIgnoreCase("product")) {
							// A product is appended only while the chosen category is current.
							bazaars.add(bazaar);
						}
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException ex) {
			FirebaseCrash.log(logTag+":parseBazaar");
			FirebaseCrash.logcat(Log.ERROR, logTag+":parseBazaar", ex+"");
			FirebaseCrash.report(ex);
		} catch (IOException ex) {
			FirebaseCrash.log(logTag+":parseBazaar*");
			FirebaseCrash.logcat(Log.ERROR, logTag+":parseBazaar*", ex+"");
			FirebaseCrash.report(ex);

		}

		return bazaars;
	}
	/**
	 * Same as parseMostPopularProduct, but keeps products from the category whose title equals a
	 * different fixed string.
	 */
	public List<Bazaar2> parseNewstProduct(InputStream in) {
		List<Bazaar2> bazaars = new ArrayList<Bazaar2>();
		Bazaar2 bazaar = null;
		String title = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(in, null);
			int eventType = xpp.getEventType();
			String name = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = xpp.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						text = "";
						if(name.equalsIgnoreCase("category-entity"))
							title = xpp.getAttributeValue("","title");
						else if(title.equals("\u062c\u062f\u06cc\u062f\u062a\u0631\u06cc\u0646 \u0647\u0627")){
							if (name.equalsIgnoreCase("product")) {
								bazaar = new Bazaar2();
							}
						}
						break;
					case XmlPullParser.TEXT:
						text = xpp.getText();
						break;

					case XmlPullParser.END_TAG:
						// Same category gate as the start tag branch, so only fields inside the
						// chosen category reach the current product.
						if(title.equals("\u062c\u062f\u06cc\u062f\u062a\u0631\u06cc\u0646 \u0647\u0627")) {
							if (name.equalsIgnoreCase("productID")) {
								bazaar.setProdID(text);

							} else if (name.equalsIgnoreCase("category")) {
								bazaar.setCatID(text);

							} else if (name.equalsIgnoreCase("availabilityStatus")) {
								bazaar.setAvailabilityStatus(text);
								bazaar.setStatus(text);

							} else if (name.equalsIgnoreCase("url")) {
								bazaar.setUrl(text);
							} else if (name.equalsIgnoreCase("title")) {
								bazaar.setName(text);
							} else if (name.equalsIgnoreCase("sellerFaName")) {
								bazaar.setSourceName(text);
							} else if (name.equalsIgnoreCase("availabilityStatus")) {
								bazaar.setStatus(text);
							} else if (name.equalsIgnoreCase("price")) {
								bazaar.setPrice(text);
							} else if (name.equalsIgnoreCase("oldPrice")) {
								bazaar.setOldPrice(text);
							} else if (name.equalsIgnoreCase("lastUpdateDate")) {
								bazaar.setUpdateTime(text);
							} else if (name.equalsIgnoreCase("hasSpecTable")) {
								bazaar.setHasTable(text);
							} else if (name.equalsIgnoreCase("image")) {
								bazaar.setImage(text);
							} else if (name.equalsIgnoreCase("originalImage")) {
								bazaar.setOriginImage(text);
							} else if (name.equalsIgnoreCase("minPriceRange")) {
								minRangePrice = text;
							} else if (name.equalsIgnoreCase("maxPriceRange")) {
								maxRangePrice = text;
							} else if (name.equalsIgnoreCase("totalResNum")) {
								totalHit = text;
							} else if (name.equalsIgnoreCase("product")) {
								bazaars.add(bazaar);
							}
						}
						break;
					default:
						break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException ex) {
			FirebaseCrash.log(logTag+":parseBazaar");
			FirebaseCrash.logcat(Log.ERROR, logTag+":parseBazaar", ex+"");
			FirebaseCrash.report(ex);
		} catch (IOException ex) {
			FirebaseCrash.log(logTag+":parseBazaar*");
			FirebaseCrash.logcat(Log.ERROR, logTag+":parseBazaar*", ex+"");
			FirebaseCrash.report(ex);

		}

		return bazaars;
	}
	/**
	 * Null until a parsed document contains minPriceRange; the value is the raw text, not a
	 * number.
	 */
	public String returnMinRange() {
		return minRangePrice;
	}

	/**
	 * Raw text of maxPriceRange from the last document that had it, or null.
	 */
	public String returnMaxRange() {
		return maxRangePrice;
	}

	/**
	 * Raw text of totalResNum from the last document that had it, or null.
	 */
	public String returnTotalHit() {
		return totalHit;
	}
}
