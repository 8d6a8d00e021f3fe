/*
 * Holds one GPS recording as an in-memory JSON tree shaped like GPX, and moves it between that
 * tree and GPX or JSON files in a FitClock folder on external storage. Either the file-reading
 * constructor or PrepareGpsAll builds the tree and keeps its arrays in public fields: way for
 * named waypoints, rte for route points and trksegHold for the list of track segments. trkseg
 * points at the segment that new trace points go to. The add methods append points built from
 * Location objects, and StartTrack must open a segment before AddLocToTrace. WriteJSon and
 * WriteXml write only while IsModified is true, which AddLocationJsonArr sets for points added
 * with isClick.
 */
package com.bravozo.gps_base;

import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.bravozo.tools.Tools;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class OutDoorFile {
	private static final String TAG_NAME = "name";
	private static final String TAG_TIME = "time";
	private static final String TAG_ELE = "ele";
	public static final String ATTR_LAT = "lat";
	public static final String ATTR_LON = "lon";
	public static final String TAG_DESC = "desc";
	public static final String TAG_TYPE = "type";
	private static final String TAG_PDOP = "pdop";
	public static final String TAG_HDOP = "hdop";
	public static final String TAG_VDOP = "vdop";

	private static final String TAG_WPT = "wpt";
	private static final String TAG_RTE = "rte";
	private static final String TAG_RTEPT = "rtept";
	private static final String TAG_TRACK = "trk";
	private static final String TAG_WAY = "way";
	private static final String TAG_SEGMENT = "trkseg";
	/**
	 * This key exists only in the JSON tree, for the list of segments; WriteXml writes each entry
	 * of that list as a trkseg element inside trk.
	 */
	private static final String TAG_SEGMENT_HOLD = "trksegHold";
	private static final String TAG_POINT = "trkpt";

	/**
	 * gpxAll, gpxTRK and the arrays are the same objects that gpsAll contains, so appending a
	 * point to an array also changes the tree that WriteJSon serializes.
	 */
	public JSONObject gpsAll = null, gpxAll = null, gpxTRK;
	public JSONArray trksegHold = null, trkseg = null, rte = null, way = null;
	/**
	 * Prepended to the timestamp name that WriteJSon and WriteXml generate when they are given an
	 * empty file name.
	 */
	public String prefix = "";
	public boolean IsModified = false;

	/**
	 * fName is a name inside the FitClock directory, and the text after its last dot picks the
	 * reader, with case mattering: "walk.gpx" goes to ReadXml, while "walk.GPX" or "walk" reads
	 * nothing and leaves every field null.
	 */
	public OutDoorFile(String fName) { // read from file
		String[] splitted = fName.split("\\.");
		String fExt;
		if (splitted.length > 1) {
			fExt = splitted[splitted.length - 1];
			if (fExt.equals("gpx"))
				ReadXml(fName);
			if (fExt.equals("json"))
				ReadJSon(fName);
		}
	}

	public OutDoorFile() {
		PrepareGpsAll();
	}

	private void PrepareGpsAll() {
		gpsAll = new JSONObject();
		try {
			// The "xml" key lives only in the JSON; WriteXml writes its own declaration through
			// startDocument.
			gpsAll.put("xml", "<?xml version='1.0' encoding='UTF-8' standalone='no' ?>");
			gpxAll = new JSONObject();
			gpsAll.put("gpx", gpxAll);
			gpxAll.put("xmlns", "http://www.topografix.com/GPX/1/1");
			gpxAll.put("creator", "FitClock");
			gpxAll.put("version", "1.1");
			gpxAll.put("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			gpxAll.put("xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");
			gpxTRK = new JSONObject();
			gpxAll.put(TAG_TRACK, gpxTRK);
			trksegHold = new JSONArray();
			gpxTRK.put(TAG_SEGMENT_HOLD, trksegHold);
			rte = new JSONArray();
			gpxAll.put(TAG_RTE, rte);
			way = new JSONArray();
			gpxAll.put(TAG_WAY, way);
		} catch (Exception e) {
			Log.e("Err17", e.toString());
		}
	}

	/**
	 * Every key is copied as a string. plType -2 marks the bundle as a route point and any other
	 * value as a waypoint. A JSONException inside the loop stops the copy and returns the partial
	 * bundle without pType.
	 */
	public Bundle JsonToBundle(JSONObject JsObj, int plType) {
		Bundle b = new Bundle();
		Iterator<?> it = JsObj.keys();
		String key;
		try {
			while (it.hasNext()) {
				key = (String) it.next();
				b.putString(key, JsObj.get(key).toString());
			}
			if (plType == -2)
				b.putString("pType", "rte");
			else
				b.putString("pType", "way");
		} catch (JSONException js) {

		}
		return b;
	}

	public int GetNumTracks() {
		return trksegHold.length();
	}

	static public String MkGpxDir() {
		String fPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "FitClock";
		File fPathInfo = new File(fPath);
		if (fPathInfo.isDirectory())
			return fPath;

		try {
			// A failed mkdirs is only logged, and the path is still returned; "" comes back only
			// when mkdirs throws.
			if (!fPathInfo.mkdirs()) {
				Log.e("Err", "Dir not done");
			}
		} catch (Exception e) {
			Log.e("Cannot create dir", e.toString());
			return "";
		}
		return fPath;
	}

	public void WriteJSon(String fileName, String customName) {
		if (!IsModified)
			return;
		DataOutputStream dataOut;

		try {
			// The ".json" extension is always appended, so callers pass a name without it.
			if (fileName.length() == 0)
				fileName = prefix + Tools.GetTimeDateAsFileName();

			fileName += ".json";
			fileName = MkGpxDir() + File.separator + fileName;

			dataOut = new DataOutputStream(new FileOutputStream(fileName));

			// The custom name goes under the top-level "name" key, the same key that ReadXml fills
			// from the gpx name, and it replaces any earlier value.
			if (customName != null && customName.length() > 0)
				gpsAll.putOpt(TAG_NAME, customName);
			byte[] arr = gpsAll.toString().getBytes();
			dataOut.write(arr, 0, arr.length);
			dataOut.flush();
			dataOut.close();
		} catch (Exception e) {
			Log.e("Err18", e.toString());
		}

	}

	private void ReadJSon(String fileName) {
		int i, iReaded;
		byte[] bb;
		if (fileName.length() == 0)
			return;

		String fPath = MkGpxDir() + File.separator + fileName;
		File f = new File(fPath);
		try {
			FileInputStream fin = new FileInputStream(f);
			// The whole file is read in a single call, and a short read is only logged.
			i = (int) fin.getChannel().size();
			bb = new byte[i];
			iReaded = fin.read(bb);
			if (iReaded != i)
				Log.e("Err", "Should read: " + i + " : " + iReaded);
			fin.close();
			gpsAll = new JSONObject(new String(bb));
			// Each getJSON call throws if its key is missing, which abandons the remaining steps,
			// so later fields keep their earlier values (null when called from the constructor).
			// trkseg is not restored here, so StartTrack must run before AddLocToTrace.
			gpxAll = gpsAll.getJSONObject("gpx");
			gpxTRK = gpxAll.getJSONObject(TAG_TRACK);
			trksegHold = gpxTRK.getJSONArray(TAG_SEGMENT_HOLD);
			rte = gpxAll.getJSONArray(TAG_RTE);
			way = gpxAll.getJSONArray(TAG_WAY);
		} catch (Exception e) {
			Log.e("ODF", e.toString());
		}
	}

	/**
	 * Returns null when the attribute is absent; AttrToJson then stores nothing, and DAttrToJson
	 * throws, which ends the whole read.
	 */
	private static String AttrToStr(Node N, String sAttr) {
		NamedNodeMap attr = N.getAttributes();
		Node aN = attr.getNamedItem(sAttr);
		return (aN == null) ? null : aN.getTextContent();
	}

	private static void AttrToJson(Node N, JSONObject jO, String sAttr) throws JSONException {
		jO.putOpt(sAttr, AttrToStr(N, sAttr));
	}

	private static void DAttrToJson(Node N, JSONObject jO, String sAttr) throws JSONException {
		jO.putOpt(sAttr, Double.parseDouble(AttrToStr(N, sAttr)));
	}

	/**
	 * Returns the full text content of the first direct child whose name equals sTag, including
	 * any nested text, or null when no child matches.
	 */
	private static String TextFromNodeTag(Node N, String sTag) {
		if (N.hasChildNodes()) {
			NodeList nList = N.getChildNodes();
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node node = nList.item(temp);
				String tagName = node.getNodeName();
				String tagTxt = node.getTextContent();
				if (tagName.equals(sTag)) {
					return tagTxt;
				}
			}
		}
		return null;
	}

	private static void TextTagToJson(Node N, JSONObject jO, String sTag) throws JSONException {
		String sText = TextFromNodeTag(N, sTag);
		if (sText != null)
			jO.putOpt(sTag, sText);
	}

	private static void DoubletTagToJson(Node N, JSONObject jO, String sTag) throws JSONException {
		String sText = TextFromNodeTag(N, sTag);
		if (sText != null)
			jO.putOpt(sTag, Double.parseDouble(sText));
	}

	/**
	 * lat and lon are required, while time, name, pdop and ele are optional. A pdop or ele that is
	 * not a number throws NumberFormatException and ends the read.
	 */
	private static JSONObject NodeToObj(Node N) throws JSONException {
		JSONObject jO = new JSONObject();
		DAttrToJson(N, jO, ATTR_LAT);
		DAttrToJson(N, jO, ATTR_LON);
		TextTagToJson(N, jO, TAG_TIME);
		TextTagToJson(N, jO, TAG_NAME);
		DoubletTagToJson(N, jO, TAG_PDOP);
		DoubletTagToJson(N, jO, TAG_ELE);
		return jO;
	}

	private static void NodesToArray(NodeList nList, JSONArray jArr) throws JSONException {
		for (int i = 0; i < nList.getLength(); i++) {
			Node node = nList.item(i);
			// Skips the whitespace text nodes that sit between point elements.
			if (node.getNodeType() == Node.ELEMENT_NODE)
				jArr.put(NodeToObj(node));
		}
	}

	private void ReadXml(String fileName) {
		if (fileName.length() == 0)
			return;

		String fPath = MkGpxDir() + File.separator + fileName;
		File fL;

		// The empty skeleton is built before parsing, so a failed parse leaves empty arrays rather
		// than null ones.
		gpsAll = new JSONObject();
		try {
			gpxAll = new JSONObject();
			gpsAll.putOpt("gpx", gpxAll);
			gpxTRK = new JSONObject();
			gpxAll.put(TAG_TRACK, gpxTRK);
			trksegHold = new JSONArray();
			gpxTRK.put(TAG_SEGMENT_HOLD, trksegHold);
			rte = new JSONArray();
			gpxAll.put(TAG_RTE, rte);
			way = new JSONArray();
			gpxAll.put(TAG_WAY, way);

			fL = new File(fPath);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// GPX files need no DTD; refuse them where the parser allows it
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				dbf.setExpandEntityReferences(false);
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc;
			try (FileInputStream fIS = new FileInputStream(fL)) {
				doc = db.parse(fIS);
			}
			Node N = doc.getDocumentElement();

			AttrToJson(N, gpxAll, "xmlns");
			AttrToJson(N, gpxAll, "creator");
			AttrToJson(N, gpxAll, "version");
			AttrToJson(N, gpxAll, "xmlns:xsi");
			AttrToJson(N, gpxAll, "xsi:schemaLocation");
			TextTagToJson(N, gpsAll, TAG_NAME);

			// getElementsByTagName searches the whole document in order, so rtept points from
			// several rte elements all end up merged into the single rte array.
			NodesToArray(doc.getElementsByTagName(TAG_WPT), way);
			NodesToArray(doc.getElementsByTagName(TAG_RTEPT), rte);

			NodeList segments = doc.getElementsByTagName(TAG_SEGMENT);
			if (segments.getLength() > 0) {
				for (int i = 0; i < segments.getLength(); i++) {
					Node node = segments.item(i);
					// Each trkseg gets its own array. trkseg ends up pointing at the last segment
					// read, so an AddLocToTrace after reading a GPX file appends to that segment.
					trkseg = new JSONArray();
					trksegHold.put(trkseg);
					NodesToArray(node.getChildNodes(), trkseg);
				}
			}
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}

	}

	public void WriteXml(String fileName, String trackName) {

		if (!IsModified)
			return;

		if (fileName.length() == 0)
			fileName = prefix + Tools.GetTimeDateAsFileName();

		fileName += ".gpx";
		fileName = MkGpxDir() + File.separator + fileName;
		File newxmlfile = new File(fileName);
		boolean created;
		try {
			// createNewFile returns false when the file already exists, and then the method
			// returns and the existing file is left untouched.
			created = newxmlfile.createNewFile();
		} catch (IOException e) {
			Log.e("IOException", "Exception in create new File " + e.toString());
			return;
		}
		if (!created)
			return;

		FileOutputStream fileos;
		try {
			fileos = new FileOutputStream(newxmlfile);
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", e.toString());
			return;
		}
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, false);

			serializer.startTag(null, "gpx");
			serializer.attribute(null, "xmlns", gpxAll.optString("xmlns"));
			serializer.attribute(null, "creator", gpxAll.optString("creator"));
			serializer.attribute(null, "version", gpxAll.optString("version"));
			serializer.attribute(null, "xmlns:xsi", gpxAll.optString("xmlns:xsi"));
			serializer.attribute(null, "xsi:schemaLocation", gpxAll.optString("xsi:schemaLocation"));
			AddTextTag(serializer, TAG_NAME, trackName);

			// Elements are written in the order wpt, rte, trk. trk is always written, but empty
			// segments are skipped.
			if (way.length() > 0)
				JsonArrToGpx(way, serializer, TAG_WPT);

			if (rte.length() > 0) {
				serializer.startTag(null, TAG_RTE);
				JsonArrToGpx(rte, serializer, TAG_RTEPT);
				serializer.endTag(null, TAG_RTE);
			}

			serializer.startTag(null, TAG_TRACK);
			for (int i = 0; i < trksegHold.length(); i++) {
				JSONArray trkSegment = trksegHold.getJSONArray(i);
				if (trkSegment.length() > 0) {
					serializer.startTag(null, TAG_SEGMENT);
					JsonArrToGpx(trkSegment, serializer, TAG_POINT);
					serializer.endTag(null, TAG_SEGMENT);
				}

			}
			serializer.endTag(null, TAG_TRACK);
			serializer.endTag(null, "gpx");
			serializer.endDocument();
			serializer.flush();
			fileos.close();
		} catch (Exception e) {
			Log.e("Exception", "Exception occurred in writing");
		}
	}

	private void LocationToJsonObj(Location L, JSONObject jObj, String plName) {
		try {
			jObj.put(ATTR_LAT, L.getLatitude());
			jObj.put(ATTR_LON, L.getLongitude());
			jObj.put(TAG_TIME, Tools.GetDTAsGpx(L.getTime()));
			// pdop is the accuracy divided by 3; an accuracy of 12.0 gives a pdop of 4.0.
			jObj.put(TAG_PDOP, L.getAccuracy() / 3.0f);
			jObj.put(TAG_ELE, L.getAltitude());
			if (plName.length() > 0)
				jObj.put(TAG_NAME, plName);
		} catch (Exception e) {
			Log.e("Err19", e.toString());
		}
	}

	public static void LocationToBundle(Location L, Bundle bb, String plName) {
		// A null or empty name makes the point a route point ("rte") with no name entry.
		if (plName != null && plName.length() > 0) {
			bb.putString("pType", "way");
			bb.putString(TAG_NAME, plName);
		} else {
			bb.putString("pType", "rte");
		}

		bb.putString(ATTR_LAT, Double.toString(L.getLatitude()));
		bb.putString(ATTR_LON, Double.toString(L.getLongitude()));
		bb.putString(TAG_TIME, Tools.GetDTAsGpx(L.getTime()));
		bb.putString(TAG_PDOP, Float.toString(L.getAccuracy() / 3.0f));
		bb.putString(TAG_ELE, Double.toString(L.getAltitude()));
	}

	private void AddLocationJsonArr(final Location iLoc, final JSONArray jArr, final String plName, final boolean isClick) {
		if (iLoc == null)
			return;

		// Only isClick sets IsModified, and nothing in this class clears it.
		if (isClick)
			IsModified = true;

		JSONObject jObj = new JSONObject();
		LocationToJsonObj(iLoc, jObj, plName);
		jArr.put(jObj);
	}

	public void AddLocToWay(Location iLoc, final String plName, final boolean isClick) {
		// plName must not be null. Named points go to way and are written as wpt; unnamed points
		// go to rte without a name.
		if (plName.length() > 0)
			AddLocationJsonArr(iLoc, way, plName, isClick);
		else
			AddLocationJsonArr(iLoc, rte, "", isClick);
	}

	public void AddLocToTrace(Location iLoc, final boolean isClick) {
		// Requires StartTrack, or a GPX read, to have set trkseg first.
		AddLocationJsonArr(iLoc, trkseg, "", isClick);
	}

	/**
	 * Each call opens a new segment that GetNumTracks counts, and later trace points go into it.
	 */
	public void StartTrack() {
		trkseg = new JSONArray();
		trksegHold.put(trkseg);
	}

	private void AddAtr(JSONObject jO, XmlSerializer serializer, String sAttr) throws IOException {
		serializer.attribute(null, sAttr, JsonDString(jO, sAttr));
	}

	private void AddTextTag(XmlSerializer serializer, String sTag, String sTagVal) throws IOException {
		if (sTagVal == null || sTagVal.length() == 0)
			return;
		serializer.startTag(null, sTag);
		serializer.text(sTagVal);
		serializer.endTag(null, sTag);
	}

	private String JsonDString(JSONObject jO, String sVal) {
		String sRes;

		// A missing key, a value that cannot be converted, or exactly 0.0 all give "". AddDTag
		// then omits the element, and AddAtr writes an empty attribute; an ele of 0.0, for
		// example, is not written.
		double dVal = jO.optDouble(sVal, 0.0);
		if (dVal != 0.0)
			sRes = Double.toString(dVal);
		else
			sRes = "";
		return sRes;
	}

	private void AddDTag(JSONObject jO, XmlSerializer serializer, String sTag) throws IOException {
		AddTextTag(serializer, sTag, JsonDString(jO, sTag));
	}

	private void AddSTag(JSONObject jO, XmlSerializer serializer, String sTag) throws IOException {
		AddTextTag(serializer, sTag, jO.optString(sTag, ""));
	}

	/**
	 * The children time, pdop, ele and name use the same keys that NodeToObj reads back.
	 */
	private void JsonObjToGpx(JSONObject jObj, XmlSerializer serializer, String sGTag) throws IOException {
		serializer.startTag(null, sGTag);
		AddAtr(jObj, serializer, ATTR_LAT);
		AddAtr(jObj, serializer, ATTR_LON);
		AddSTag(jObj, serializer, TAG_TIME);
		AddDTag(jObj, serializer, TAG_PDOP);
		AddDTag(jObj, serializer, TAG_ELE);
		AddSTag(jObj, serializer, TAG_NAME);
		serializer.endTag(null, sGTag);
	}

	private void JsonArrToGpx(JSONArray points, XmlSerializer serializer, String sGTag) throws IOException {

		for (int i = 0; i < points.length(); i++) {
			JSONObject jObj = points.optJSONObject(i);
			JsonObjToGpx(jObj, serializer, sGTag);
		}
	}

}
