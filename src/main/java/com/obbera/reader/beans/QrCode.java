/*
 * Holds one scanned code's display data and builds it from JSON. parseQrCode reads server keys
 * into the fields through the setters and picks one of three shapes: external (title only),
 * advanced (full detail, two actions, dates, optional PDF) or simple (URL only). parseQrCodes
 * applies it to each element of a JSON array. parseHistoryQrCodes instead lets Gson fill fields by
 * their own names, so stored history must use field names rather than server keys. Parse errors
 * are printed and swallowed, so callers get partly filled objects or shortened lists instead of
 * exceptions.
 */
package com.obbera.reader.beans;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class QrCode implements Serializable {

	/**
	 * Kept explicit so serialized instances still match across builds as long as field changes
	 * stay compatible.
	 */
	private static final long serialVersionUID = 7625336334430168157L;
	/**
	 * Boxed flags stay null until set; hasPDF() maps null to false, but getIsBuzzAndWin and
	 * getAction1Direct return null as is.
	 */
	private Boolean isBuzzAndWin;
	private Boolean hasPDF, action1Direct;
	private String smsText, packageName, pdfLink, pdfTitle, bottomPopupText, topPopupText;
	private String action1Value, action1Type, action1Title, action2Value,action2Title, action2Type;
	/**
	 * Gson in parseHistoryQrCodes reads these exact names, and most of them also match the server
	 * keys in parseQrCode, so renaming one breaks history parsing.
	 */
	private String icone, titre, type, sous_titre, sous_titre_widget, text, titre_detail, image, full_image, full_text, url;
	private Date startDate, endDate;
	/**
	 * Set to true only by the two-argument constructor, setExternal, or an isExternal key in
	 * parseQrCode.
	 */
	private boolean isExternal = false;

	private boolean isAdvanced;
	public String getBottomPopupText() {
		return bottomPopupText;
	}
	public void setBottomPopupText(String bottomPopupText) {
		this.bottomPopupText = bottomPopupText;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	private int id;

	public QrCode(){

	}
	
	/**
	 * Builds an external entry, the same shape parseQrCode produces when it fills only a title.
	 */
	public QrCode(int id, String titre){
		this.id = id;
		this.titre = titre;
		this.isExternal = true;
	}
	
	public String getIcon(){
		return icone;
	}

	public void setIcon(String icon){
		this.icone = icon;
	}

	public String getTitle(){
		return titre;
	}

	public void setTitle(String title){
		this.titre = title;
	}

	public String getTopPopupText() {
		return topPopupText;
	}

	public void setTopPopupText(String topPopupText) {
		this.topPopupText = topPopupText;
	}

	public String getDescription1(){
		return text;
	}

	/**
	 * Null, which is the state for non-advanced codes since only the advanced branch sets it,
	 * reads as false.
	 */
	public Boolean hasPDF(){
		return hasPDF == null ? false : hasPDF;
	}
	
	public void setHasPDF(Boolean hasPDF){
		this.hasPDF = hasPDF;
	}
	
	public String getDescription2(){
		return full_text;
	}

	public String getPdfLink() {
		return pdfLink;
	}

	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public void setPdfLink(String pdfLink) {
		this.pdfLink = pdfLink;
	}
	
	public void setPdfTitle(String pdfTitle){
		this.pdfTitle = pdfTitle;
	}

	public String getPdfTitle() {
		return pdfTitle;
	}

	public boolean isAdvanced(){
		return isAdvanced;
	}

	/**
	 * Auto-unboxes into the primitive field, so a null argument throws NullPointerException.
	 */
	public void setIsAdvanced(Boolean isAdvanced){
		this.isAdvanced = isAdvanced;
	}

	public void setDescription1(String description1){
		this.text = description1;
	}

	public void setDescription2(String description2){
		this.full_text = description2;
	}

	public void setTitle1(String title1){
		this.sous_titre = title1;
	}

	public void setTitle2(String title2){
		this.titre_detail = title2;
	}

	public String getTitle1(){
		return sous_titre;
	}

	public String getTitle2(){
		return titre_detail;
	}

	public String getImage(){
		return image;
	}

	public void setImage(String image){
		this.image = image;
	}

	public String getSubTitle(){
		return sous_titre_widget;
	}

	public void setSubTitle(String subTitle){
		this.sous_titre_widget = subTitle;
	}	

	public String getFullImage(){
		return full_image;
	}

	public void setFullImage(String fullImage){
		this.full_image = fullImage;
	}	

	public String getAction1Title(){
		return action1Title;
	}

	public void setAction1Title(String action1Title){
		this.action1Title = action1Title;
	}	

	public String getAction1Type(){
		return action1Type;
	}

	public void setAction1Type(String action1Type){
		this.action1Type = action1Type;
	}	

	public String getAction1Value(){
		return action1Value;
	}

	public void setAction1Value(String action1Value){
		this.action1Value = action1Value;
	}	

	public Boolean getAction1Direct(){
		return action1Direct;
	}

	public void setAction1Direct(Boolean action1Direct){
		this.action1Direct = action1Direct;
	}	

	public String getPackageName(){
		return packageName;
	}

	public void setPackageName(String packageName){
		this.packageName = packageName;
	}
	
	public String getSmsText(){
		return smsText;
	}

	public void setSmsText(String smsText){
		this.smsText = smsText;
	}
	
	public String getAction2Title(){
		return action2Title;
	}

	public void setAction2Title(String action2Title){
		this.action2Title = action2Title;
	}	

	public String getAction2Type(){
		return action2Type;
	}

	public void setAction2Type(String action2Type){
		this.action2Type = action2Type;
	}
	
	public String getAction2Value(){
		return action2Value;
	}

	public void setAction2Value(String action2Value){
		this.action2Value = action2Value;
	}	
	
	public Date getStartDate(){
		return startDate;
	}
	
	public String getType(){
		return type;
	}
	
	public void setType(String type){
		this.type = type;
	}	
	
	public void setExternal(boolean isExternal){
		this.isExternal = isExternal;
	}
	
	public boolean isExternal(){
		return isExternal;
	}
	
	
	
	/**
	 * Parses yyyy-MM-dd as midnight in the default time zone; an unparsable or null string logs
	 * the error and stores the current time, so the field is never null after this call.
	 */
	public void setStartDate(String startDate){
		try {
			this.startDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(startDate);
		} catch (Exception e) {
			e.printStackTrace();
			this.startDate = new Date();
		}
	}
	
	public Date getEndDate(){
		return endDate;
	}
	
	/**
	 * Same fallback as setStartDate, so a bad string makes the end date the moment of parsing.
	 */
	public void setEndDate(String endDate){
		try {
			this.endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(endDate);
		} catch (Exception e) {
			e.printStackTrace();
			this.endDate = new Date();
		}
	}
	
	public Boolean getIsBuzzAndWin(){
		return isBuzzAndWin;
	}
	
	public void setIsBuzzAndWin(Boolean isBuzzAndWin){
		this.isBuzzAndWin = isBuzzAndWin;
	}	

	/**
	 * Milliseconds since the epoch; the default zero formats as the epoch day in getScanDate.
	 */
	private long scanDate;
	
	/**
	 * Formats the stored millisecond value as day/month/year in the default locale and time zone;
	 * the catch path formats the current time instead.
	 */
	public String getScanDate(){
		Date mScanDate = new Date(scanDate) ;
		try {
			return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(mScanDate);
		} catch (Exception e) {
			e.printStackTrace();
			return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
		}
	}
	
	
	public void setScanDate(long scanDate){
		this.scanDate = scanDate;
	}
	
	public static QrCode parseQrCode(JSONObject mResponse) {
		QrCode mQrCode = null;
		if (mResponse == null) {
			return null;
		}
		mQrCode = new QrCode();
		try {			
			// Read first and required: without type_qr_code getString throws, the catch ends
			// parsing, and an object with all defaults is returned, even for entries meant to be
			// external.
			mQrCode.setIsAdvanced(mResponse.getString("type_qr_code").equals("avance"));
			// Optional key; when absent the default false stands.
			if(mResponse.has("isExternal")){
				mQrCode.setExternal(mResponse.getBoolean("isExternal"));
			}
			
			// External is checked before advanced, so an external advanced code keeps only its
			// title.
			if(mQrCode.isExternal()){
				mQrCode.setTitle(mResponse.getString("titre"));	
			}else if (mQrCode.isAdvanced()){
				// Keys from here through popup_text_bas use throwing getters; the first missing
				// one ends parsing, leaving later fields unset, and the object is still returned.
				mQrCode.setId(mResponse.getInt("id"));
				mQrCode.setIcon(mResponse.getString("icone"));	
				mQrCode.setTitle(mResponse.getString("titre"));				
				mQrCode.setSubTitle(mResponse.getString("sous_titre_widget"));	
				mQrCode.setType(mResponse.getString("type"));	
				mQrCode.setTitle1(mResponse.getString("sous_titre"));		
				mQrCode.setTitle2(mResponse.getString("titre_detail"));	
				mQrCode.setDescription1(mResponse.getString("text"));	
				mQrCode.setDescription2(mResponse.getString("full_text"));	
				mQrCode.setImage(mResponse.getString("image"));					
				mQrCode.setFullImage(mResponse.getString("full_image"));	
				mQrCode.setAction1Title(mResponse.getString("action_1_text"));	
				mQrCode.setAction1Type(mResponse.getString("action_1_type"));	
				mQrCode.setAction1Value(mResponse.getString("action_1_value_android"));	
				mQrCode.setAction1Direct(mResponse.getBoolean("action_1_direct"));

				mQrCode.setAction2Type(mResponse.getString("action_2_type"));
				mQrCode.setAction2Title(mResponse.getString("action_2_text"));
				mQrCode.setAction2Value(mResponse.getString("action_2_value"));
				// Bad date strings fall back to the current time inside the setters, so they do
				// not stop parsing.
				mQrCode.setStartDate(mResponse.getString("date_debut"));
				mQrCode.setEndDate(mResponse.getString("date_expiration"));
				mQrCode.setIsBuzzAndWin(mResponse.getBoolean("buzz_and_win"));


				mQrCode.setSmsText(mResponse.getString("sms_text"));

				mQrCode.setTopPopupText(mResponse.getString("popup_text_haut"));
				mQrCode.setBottomPopupText(mResponse.getString("popup_text_bas"));


				// A PDF counts only when url_pdf exists and is non-empty; only then is titre_pdf
				// read, and it is required.
				if(mResponse.has("url_pdf") && !mResponse.getString("url_pdf").equals("")){
					mQrCode.setHasPDF(true);
					mQrCode.setPdfTitle(mResponse.getString("titre_pdf"));
					mQrCode.setPdfLink(mResponse.getString("url_pdf"));
				}else{
					mQrCode.setHasPDF(false);
				}
			}else{
				// Simple codes carry only a URL, read from url_qr_code rather than a key matching
				// the field name.
				mQrCode.setUrl(mResponse.getString("url_qr_code"));	
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mQrCode;
	}
	
	/**
	 * Null input gives null; text that is not a JSON array gives an empty list, and a non-object
	 * element ends the loop, keeping the codes parsed before it.
	 */
	public static ArrayList<QrCode> parseQrCodes(String mResponse){
		ArrayList<QrCode> mQrCodes = null;
		if (mResponse == null) {
			return null;
		}
		mQrCodes = new ArrayList<QrCode>();
		try {
			JSONArray mJsonArray = new JSONArray(mResponse);
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject array_element = mJsonArray.getJSONObject(i);
				mQrCodes.add(parseQrCode(array_element));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mQrCodes;
	}
	
	public static ArrayList<QrCode> parseHistoryQrCodes(String mResponse){
		ArrayList<QrCode> mQrCodes = null;
		if (mResponse == null) {
			return null;
		}
		mQrCodes = new ArrayList<QrCode>();
		try {
			JSONArray mJsonArray = new JSONArray(mResponse);
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject array_element = mJsonArray.getJSONObject(i);
				// Gson maps keys by field name (titre, icone, scanDate and so on), bypassing
				// parseQrCode's branching; a new Gson is built for each element.
				mQrCodes.add(new Gson().fromJson(array_element.toString(), QrCode.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mQrCodes;
	}
}
