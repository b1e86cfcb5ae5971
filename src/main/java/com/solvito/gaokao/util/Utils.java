/*
 * Static helpers shared across the app: regex input checks, network and device queries, MD5
 * hashing for request paths, time and URL formatting, image options and the exam-paper
 * bookkeeping. The paper helpers walk the flat question list in order, where a description entry
 * opens a new section, and they read one shared map through keys built from each question: the id
 * alone for the saved answer, "analysis__UserAnswer" plus the id for analysis state,
 * "questions_time" plus the id for duration, and "key_value" plus the question's toString() for
 * its options. The answer-card builders fill the caller's parentList and section map, and the
 * submit builder turns the same list into JSON.
 */
package com.solvito.gaokao.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solvito.gaokao.ExamApplication;
import com.solvito.gaokao.R;
import com.solvito.gaokao.activity.MainActivity;
import com.solvito.gaokao.http.ThreadPoolWrap;
import com.solvito.gaokao.info.PaperAnswerCartInfo;
import com.solvito.gaokao.info.PaperQuestionKeyValueInfo;
import com.solvito.gaokao.info.PaperXiaoTiInfo;
import com.solvito.gaokao.info.PapersAnalysisUserAnswerInfo;
import com.solvito.gaokao.info.TreeElementInfo;
import com.solvito.gaokao.scan.QRCodeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 功能介绍 该类为了抽取常用的方法方便调用, 实现减少代码和方便修改问题
 */
public class Utils {

	/**
	 * Shared image loader options: one placeholder is shown while loading, for an empty address
	 * and on any failure, and results are cached both in memory and on disk.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_unload)
			.showImageForEmptyUri(R.drawable.image_unload) // 表示图片为空或空字符串
			.showImageOnFail(R.drawable.image_unload) // 加载失败或解码错误
															// （Uri、图片的格式、图片的数据、解码时发生异常都会调用）
			.cacheInMemory(true) // 是否缓存到内存
			.cacheOnDisc(true) // 是否存在硬盘上面
			.build();// 创建配置过得DisplayImageOption对象
	
	/**
	 * Same caching as options, but all three states show the pic_null placeholder instead of
	 * image_unload.
	 */
	public static DisplayImageOptions optionsnull = new DisplayImageOptions.Builder().showStubImage(R.drawable.pic_null)
			.showImageForEmptyUri(R.drawable.pic_null) // 表示图片为空或空字符串
			.showImageOnFail(R.drawable.pic_null) // 加载失败或解码错误
															// （Uri、图片的格式、图片的数据、解码时发生异常都会调用）
			.cacheInMemory(true) // 是否缓存到内存
			.cacheOnDisc(true) // 是否存在硬盘上面
			.build();// 创建配置过得DisplayImageOption对象

	/**
	 * An interruption ends the sleep early and is only printed, so callers cannot tell a short
	 * sleep from a full one.
	 */
	public static void sleep(long durationTime) {
		try {
			Thread.sleep(durationTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/** 验证邮箱合法性函数 **/
	public static boolean isEmail(String strEmail) {
		String strPattern = "\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/** 验证手机号合法性函数 **/
	public static boolean isMobile(String mobile) {
		boolean result;
		// Strings shorter than 11 characters return false without compiling the pattern.
		if (mobile.length() < 11) {
			result = false;
		} else {
			// The pattern needs exactly 11 characters in all; e.g. 13912345678 passes, while
			// 15412345678 fails because 15 may not be followed by 4.
			Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
			Matcher m = p.matcher(mobile);
			result = m.matches();
		}
		return result;
	}

	/** 上网状况 **/
	public static boolean isNetConnected(Context context) {
		// True only when an active network exists and reports itself available; a missing
		// ConnectivityManager also gives false.
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isAvailable()) {
				result = true;
			}
		}
		return result;
	}

	/** 获取当前的网络类型名称, 无网络或无法识别时返回 null **/
	public static String getNetworkType(Context context) {
		String typeName = null;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				// Mobile links are named by telephony subtype; a subtype not listed in the switch
				// leaves typeName null, as does any connection that is neither mobile nor WIFI.
				if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					int type = tm.getNetworkType();
					switch (type) {
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						typeName = "unknown";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						typeName = "GPRS";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						typeName = "EDGE";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						typeName = "UMTS";
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						typeName = "CDMA";
						break;
					}
				} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					typeName = "WIFI";
				}
			}
		}
		return typeName;
	}

	/** 隐藏刚打开弹出的软键盘 **/
	public static void hideSoftInputFromWindow(Context context) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) context)
				.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 向线程池提交Runnable **/
	public static void executeTask(Runnable runnable) {
		ThreadPoolWrap.getThreadPool().executeTask(runnable);
	}

	/**
	 * Builds /action/_android/ followed by the 32-character MD5 hex of the action joined to a
	 * fixed suffix; e.g. action login gives /login/_android/ plus 32 lowercase hex digits.
	 */
	public static String buildSecureCode(String action){
		return "/"+action+"/_android/"+md5EncryptStr(action + "<SECURE_CODE_SALT>", true);
	}
	
	/**
	 * Returns the lowercase hex MD5 digest: all 32 characters when is32, otherwise characters 8 to
	 * 23 (16 of them). Any exception, such as a null plainText, is printed and gives null.
	 */
	public static final String md5EncryptStr(String plainText, boolean is32) {  
		String md5Str = null;
		try {  
			StringBuffer buf = new StringBuffer();
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII text is hashed in that
			// encoding.
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so adding 256 turns e.g. -1 into 255 (ff); values under
				// 16 get a leading 0, so each byte always gives two characters, e.g. 10 becomes
				// 0a.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			if (is32) {  
				md5Str = buf.toString();
			}else{
				md5Str = buf.toString().substring(8, 24);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5Str;  
	}

	// 秒数格式化为 mm:ss
	public static String timeUtil(String seconds) {
		String result;
		// Null, empty or blank input shows 00:00 instead of failing.
		if (seconds == null || seconds.trim().equals("")) {
			result = "00:00";
		} else {
			try {
				// Integer.valueOf does not trim, so " 65" throws and shows 未知; 65 gives 01:05, and
				// 3725 gives 62:05 because minutes are not folded into hours.
				int time = Integer.valueOf(seconds);
				int minute = time / 60;
				int second = time % 60;
				String sec = String.valueOf(second);
				if (second < 10) {
					sec = "0" + sec;
				}
				String min;
				if (minute < 10) {
					min = "0" + minute;
				} else {
					min = String.valueOf(minute);
				}
				result = min + ":" + sec;
			} catch (Exception e) {
				e.printStackTrace();
				result = "未知";
			}
		}
		return result;
	}

	/**
	 * Links a three-level tree in place: each element's children are the list stored in hashMap
	 * under its toString(), and hasChild, lastSibling, childList and parent are set from it. Each
	 * first- and second-level element needs a list in the map, possibly empty; third-level
	 * elements are never looked up and are always marked as leaves.
	 */
	public static void handleTreeElemntList(List<TreeElementInfo> specialFirstList, HashMap<String, Object> hashMap) {
		// 第一级
		int iEndFirst = specialFirstList.size();
		for (int iFirst = 0; iFirst < iEndFirst; iFirst++) {
			TreeElementInfo iFirstElement = specialFirstList.get(iFirst);
			List<TreeElementInfo> specialSecondList = (List<TreeElementInfo>) hashMap.get(iFirstElement.toString());
			// lastSibling here follows whether the element has children, not its position among
			// its siblings.
			if (specialSecondList.size() > 0) {
				iFirstElement.setHasChild(true);
				iFirstElement.setChildList(specialSecondList);
				iFirstElement.setLastSibling(false);
			} else {
				iFirstElement.setHasChild(false);
				iFirstElement.setLastSibling(true);
			}
			// The element was changed in place, so removing and re-adding it at the same index
			// leaves the list's order and size as they were.
			specialFirstList.remove(iFirst);
			specialFirstList.add(iFirst, iFirstElement);
			// 第二级
			int iEndSecond = specialSecondList.size();
			for (int iSecond = 0; iSecond < iEndSecond; iSecond++) {
				TreeElementInfo iSecondElement = specialSecondList.get(iSecond);
				List<TreeElementInfo> specialThreeList = (List<TreeElementInfo>) hashMap.get(iSecondElement.toString());
				// Only levels two and three are linked to a parent; first-level elements get none.
				iSecondElement.setParent(iFirstElement);
				if (specialThreeList.size() > 0) {
					iSecondElement.setHasChild(true);
					iSecondElement.setLastSibling(false);
					iSecondElement.setChildList(specialThreeList);
				} else {
					iSecondElement.setHasChild(false);
					iSecondElement.setLastSibling(true);
				}
				// 第三级
				int iEndThree = specialThreeList.size();
				for (int iThree = 0; iThree < iEndThree; iThree++) {
					TreeElementInfo iThreeElement = specialThreeList.get(iThree);
					iThreeElement.setHasChild(false);
					iThreeElement.setLastSibling(true);
					iThreeElement.setParent(iSecondElement);
				}
			}
		}
	}

	/**
	 * Builds the answer card for the analysis view. For exam types 1 and 2 each description entry
	 * adds its title to parentList and opens a new list in paperAnswerCartMap under that title,
	 * and the questions after it join that list; questions before the first description are
	 * dropped. Any other exam type puts every question into one section with the empty title.
	 */
	public static void initPaperAnalysisCartMember(List<PaperXiaoTiInfo> paperXiaoTiInfoList, List<String> parentList, Map<String, List<PaperAnswerCartInfo>> paperAnswerCartMap, HashMap<String, Object> papersHashMap, int examType) {
		if (examType == 1 || examType == 2) {
			// mark counts only non-description entries, so descriptions take no position: for
			// description, q, q the positions are 0 and 1. Answer-card entries still advance mark
			// though they get no card item.
			int mark = -1;
			List<PaperAnswerCartInfo> paperAnswerList = null;
			for (int i = 0; i < paperXiaoTiInfoList.size(); i++) {

				PaperXiaoTiInfo paperXiaoTiInfo = paperXiaoTiInfoList.get(i);
				String strTypeTitle = paperXiaoTiInfo.getQuestionTitle();
				mark++;
				// 描述
				if (paperXiaoTiInfo.isIsDeDescription()) {
					mark--;
					parentList.add(strTypeTitle);
					paperAnswerList = new ArrayList<PaperAnswerCartInfo>();
					// A repeated title replaces the earlier list in the map, while parentList
					// holds the title twice.
					paperAnswerCartMap.put(strTypeTitle, paperAnswerList);
				} else if (paperAnswerList != null) {
					if (!paperXiaoTiInfo.isIsAnswerCart()) {
						PaperAnswerCartInfo paperAnswerCartInfo = new PaperAnswerCartInfo();
						paperAnswerCartInfo.postionInItem = paperXiaoTiInfo.getOrderNumber();
						paperAnswerCartInfo.postionInPaper = mark;
						paperAnswerCartInfo.qustionId = paperXiaoTiInfo.getQuestionId();
						paperAnswerCartInfo.isAnswered = checkPaperItemAnalysisCart(paperXiaoTiInfo, papersHashMap);//1已作答,2未作答
						// Type 50 counts as subjective here, in getStrQuestionTyple and in the
						// submit builder.
						if (paperXiaoTiInfo.getQuestionTypeId() == 50) {
							paperAnswerCartInfo.isSubjective = 1;// 主观
						} else {
							paperAnswerCartInfo.isSubjective = 0;// 客观
						}

						paperAnswerList.add(paperAnswerCartInfo);
					}
				}
			}
		} else {
			List<PaperAnswerCartInfo> paperAnswerList = new ArrayList<PaperAnswerCartInfo>();
			parentList.add("");
			paperAnswerCartMap.put("", paperAnswerList);
			for (int i = 0; i < paperXiaoTiInfoList.size(); i++) {

				PaperXiaoTiInfo paperXiaoTiInfo = paperXiaoTiInfoList.get(i);

				if (!paperXiaoTiInfo.isIsAnswerCart()) {
					PaperAnswerCartInfo paperAnswerCartInfo = new PaperAnswerCartInfo();
					paperAnswerCartInfo.postionInItem = paperXiaoTiInfo.getOrderNumber();
					// With a single section the position is the raw index i, which counts
					// answer-card entries too.
					paperAnswerCartInfo.postionInPaper = i;
					paperAnswerCartInfo.qustionId = paperXiaoTiInfo.getQuestionId();
					paperAnswerCartInfo.isAnswered = checkPaperItemAnalysisCart(paperXiaoTiInfo, papersHashMap);// 1已作答,2未作答
					if (paperXiaoTiInfo.getQuestionTypeId() == 50) {
						paperAnswerCartInfo.isSubjective = 1;// 主观
					} else {
						paperAnswerCartInfo.isSubjective = 0;// 客观
					}
					paperAnswerList.add(paperAnswerCartInfo);
				}
			}
		}
	}

	/**
	 * A missing analysis record and a state of 0 both give 2 (not answered); any other state gives
	 * 1.
	 */
	private static int checkPaperItemAnalysisCart(PaperXiaoTiInfo paperXiaoTiInfo, HashMap<String, Object> papersHashMap) {
		PapersAnalysisUserAnswerInfo papersAnalysisUserAnswerInfo = (PapersAnalysisUserAnswerInfo) papersHashMap.get("analysis__UserAnswer"+paperXiaoTiInfo.getQuestionId());
		return papersAnalysisUserAnswerInfo == null ? 2 : (papersAnalysisUserAnswerInfo.getIsState() == 0 ? 2 : 1);
	}

	/**
	 * Sections are split exactly as in initPaperAnalysisCartMember, but the answered state comes
	 * from the saved answer (1 or 0), card items get no question id, and postionInPaper is always
	 * the raw index i, so descriptions are counted too.
	 */
	public static void initPaperAnswerCartMember(List<PaperXiaoTiInfo> paperXiaoTiInfoList, List<String> parentList, Map<String, List<PaperAnswerCartInfo>> paperAnswerCartMap,
			HashMap<String, Object> papersHashMap, int examType) {

		if (examType == 1 || examType == 2) {
			int mark = -1;
			List<PaperAnswerCartInfo> paperAnswerList = null;
			for (int i = 0; i < paperXiaoTiInfoList.size(); i++) {

				PaperXiaoTiInfo paperXiaoTiInfo = paperXiaoTiInfoList.get(i);
				String strTypeTitle = paperXiaoTiInfo.getQuestionTitle();
				// 描述
				if (paperXiaoTiInfo.isIsDeDescription()) {
					mark++;
					parentList.add(strTypeTitle);
					paperAnswerList = new ArrayList<PaperAnswerCartInfo>();
					paperAnswerCartMap.put(strTypeTitle, paperAnswerList);
				} else if (paperAnswerList != null) {
					if (!paperXiaoTiInfo.isIsAnswerCart()) {
						PaperAnswerCartInfo paperAnswerCartInfo = new PaperAnswerCartInfo();
						paperAnswerCartInfo.postionInItem = paperXiaoTiInfo.getOrderNumber();
						// For description, q, q the positions are 1 and 2 here, where the analysis
						// card gives 0 and 1.
						paperAnswerCartInfo.postionInPaper = i;
						paperAnswerCartInfo.isAnswered = checkPaperItemAnswer(paperXiaoTiInfo, papersHashMap);// 1已作答,0未作答
						if (paperXiaoTiInfo.getQuestionTypeId() == 50) {
							paperAnswerCartInfo.isSubjective = 1;// 主观
						} else {
							paperAnswerCartInfo.isSubjective = 0;// 客观
						}

						paperAnswerList.add(paperAnswerCartInfo);
					}
				}
			}
		} else {
			List<PaperAnswerCartInfo> paperAnswerList = new ArrayList<PaperAnswerCartInfo>();
			parentList.add("");
			paperAnswerCartMap.put("", paperAnswerList);
			for (int i = 0; i < paperXiaoTiInfoList.size(); i++) {

				PaperXiaoTiInfo paperXiaoTiInfo = paperXiaoTiInfoList.get(i);

				if (!paperXiaoTiInfo.isIsAnswerCart()) {
					PaperAnswerCartInfo paperAnswerCartInfo = new PaperAnswerCartInfo();
					paperAnswerCartInfo.postionInItem = paperXiaoTiInfo.getOrderNumber();
					if (paperXiaoTiInfo.getQuestionTypeId() == 50) {
						paperAnswerCartInfo.isSubjective = 1;// 主观
					} else {
						paperAnswerCartInfo.isSubjective = 0;// 客观
					}
					paperAnswerCartInfo.postionInPaper = i;
					paperAnswerCartInfo.isAnswered = checkPaperItemAnswer(paperXiaoTiInfo, papersHashMap);// 1已作答,0未作答
					paperAnswerList.add(paperAnswerCartInfo);
				}
			}
		}
	}

	// 单题是否已作答: 1已作答, 0未作答
	private static int checkPaperItemAnswer(PaperXiaoTiInfo paperXiaoTiInfo, HashMap<String, Object> papersHashMap) {
		// An answer counts when a value is stored under the bare id and its string is not empty.
		Object value = papersHashMap.get("" + paperXiaoTiInfo.getQuestionId());
		return value == null || value.toString().equals("") ? 0 : 1;
	}

	// 是否有未作答的题目
	public static boolean checkPaperAnswer(List<PaperXiaoTiInfo> paperXiaoTiInfoList, HashMap<String, Object> papersHashMap) {
		// Returns true at the first real question (neither answer card nor description) with no
		// answer; an empty list gives false.
		for (int i = 0; i < paperXiaoTiInfoList.size(); i++) {
			PaperXiaoTiInfo paperXiaoTiInfo = paperXiaoTiInfoList.get(i);
			int iAnswer = checkPaperItemAnswer(paperXiaoTiInfo, papersHashMap);
			if (!paperXiaoTiInfo.isIsAnswerCart() && !paperXiaoTiInfo.isIsDeDescription()) {
				if (iAnswer == 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Builds {"Answers":{"AnswerList":[...]}} with one object per objective question, leaving out
	 * type 50, descriptions and answer-card entries. Each object has QuestionId, AnswerDuration
	 * and Options; with nothing to send the result is {"Answers":{"AnswerList":[]}}.
	 */
	public static String getSubmitPapersJeson(List<PaperXiaoTiInfo> paperXiaoTiInfoList, HashMap<String, Object> papersHashMap) {
		StringBuffer msb = new StringBuffer();
		msb.append("{\"Answers\":{\"AnswerList\":[");
		int size = paperXiaoTiInfoList.size();
		String answers = "";
		for (int i = 0; i < size; i++) {
			PaperXiaoTiInfo paperXiaoTiInfo = paperXiaoTiInfoList.get(i);
			//去除答题卡与描述型的数据
			if (!paperXiaoTiInfo.isIsAnswerCart() && !paperXiaoTiInfo.isIsDeDescription()) {
				//去除主观型的数据
				if (paperXiaoTiInfo.getQuestionTypeId() != 50) {
					JSONObject jsonob = new JSONObject();
					try {
						jsonob.put("QuestionId", paperXiaoTiInfo.getQuestionId());
						// A stored duration goes out as its string, while a missing one goes out
						// as the number 0, so the JSON type differs between the two cases.
						Object objTime = papersHashMap.get("questions_time" + paperXiaoTiInfo.getQuestionId());
						if (objTime != null)
							jsonob.put("AnswerDuration", objTime.toString());
						else
							jsonob.put("AnswerDuration", 0);
						jsonob.put("Options", buildOptions(paperXiaoTiInfo, papersHashMap));
					} catch (JSONException e) {
						// A failed put is only printed; the object keeps the fields put so far and
						// is still appended.
						e.printStackTrace();
					}
					// 非首个元素前加分隔符
					if (answers.length() > 0) {
						answers = answers + ",";
					}
					answers = answers + jsonob.toString();
				}
			}
		}
		msb.append(answers);
		msb.append("]}}");
		return msb.toString();
	}

	public static String getNoteEditJeson(String noteContent) {
		StringBuffer msb = new StringBuffer();
		msb.append("{\"ReMark\":{\"Remark\":");
		// JSONObject.quote wraps the note in quotes and escapes quotes, backslashes and control
		// characters, e.g. a"b becomes "a\"b".
		msb.append(JSONObject.quote(noteContent));
		msb.append("}}");
		return msb.toString();
	}

	/**
	 * 获取选中的答案选项, 以逗号分隔
	 */
	private static String buildOptions(PaperXiaoTiInfo paperXiaoTiInfo, HashMap<String, Object> papersHashMap) {
		List<PaperQuestionKeyValueInfo> paperQuestionList = (List<PaperQuestionKeyValueInfo>) papersHashMap
				.get("key_value" + paperXiaoTiInfo.toString());
		// The saved answer decides, as on the page (DisplayPapersView.SignQuestionAnswer): the
		// options of a page never built carry no flags.
		Object answer = papersHashMap.get("" + paperXiaoTiInfo.getQuestionId());
		// Without an option list for this question the result is empty, whatever answer is saved.
		if (paperQuestionList != null) {
			StringBuffer strOptions = new StringBuffer();
			for (int i = 0; i < paperQuestionList.size(); i++) {
				PaperQuestionKeyValueInfo paperQuestionKeyValueInfo = paperQuestionList.get(i);
				// Selection is a substring test on the saved answer, so keys come out in option
				// order, not answer order: keys A, B, C with answer CA give A,C.
				if (answer != null && answer.toString().indexOf(paperQuestionKeyValueInfo.getKey()) != -1) {
					strOptions.append(paperQuestionKeyValueInfo.getKey());
					strOptions.append(",");
				}
			}
			String strOptionsReslt = strOptions.toString();
			// Drops the trailing comma; when no option is selected the result is an empty string.
			return strOptionsReslt.equals("") ? "" : strOptionsReslt.substring(0, strOptionsReslt.length() - 1);
		}
		return "";
	}

	/**
	 * 对文章的url中的中文进行转码
	 */
	public static String getURL(String url) {
		try {
			String regex = "([\u4e00-\u9fa5]+)";
			Matcher matcher = Pattern.compile(regex).matcher(url);
			while (matcher.find()) {
				String group = matcher.group();
				// The matcher keeps scanning the original string while url is rebuilt; replace
				// changes every copy of the run, so a later repeat of it finds nothing left to
				// replace.
				url = url.replace(group, URLEncoder.encode(group, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	// 题目 类型
	public static String getStrQuestionTyple(int questionTypeId) {
		// Type ids other than 10, 20 and 50 give an empty label.
		String strTyple = "";
		switch (questionTypeId) {
		case 10:
			strTyple = "[单选择题]";
			break;
		case 20:
			strTyple = "[多选择题]";
			break;
		case 50:
			strTyple = "[主观题]";
			break;
		}
		return strTyple;
	}

	// 清楚答案缓存
	public static void ClearPapersCache() {
		// The list and map are cleared in place only when the list exists; the map is expected
		// whenever the list is.
		if (StaticMemberUtils.getPaperXiaoTiInfoList() != null) {
			StaticMemberUtils.getPaperXiaoTiInfoList().clear();
			StaticMemberUtils.getPaperMap().clear();
		}
	}

	// 分享功能 uri地址 筛选内容
	public static void ShereToALl(Uri uri, Context context) {
		// Offers the image at uri through the system chooser; FLAG_ACTIVITY_NEW_TASK lets a
		// context that is not an Activity start it.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");// 选择页面标题
		intent.putExtra(Intent.EXTRA_TEXT, "你好 "); // 分享的内容
		intent.putExtra(Intent.EXTRA_TITLE, "我是标题");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, "请选择"));
	}

	public static String getNoteJeson(int questionId, String remark, String imgs, String updates) {
		String json = "";
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("QuestionId", questionId);
			// User and subject ids are read from the InfoManager singleton at call time; a
			// JSONException is printed and an empty string is returned.
			jobj.put("UserId", InfoManager.getInstance().getUserID());
			jobj.put("SubjectId", InfoManager.getInstance().getSubjectID());
			jobj.put("Remark", remark);
			jobj.put("DelIds", imgs);
			jobj.put("UpdateIds", updates);
			json = jobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public static Bitmap getQRCodeImage(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The QR code is as wide as the default display and 200 pixels high.
		int width = wm.getDefaultDisplay().getWidth();
		return QRCodeUtils.createImage("http://files.example/download/app_v1_0_0.apk", width, 200, null);
	}

	// 版本检查
	public static void MonitorVision(final MainActivity mainActivity) {
		// Update checks run on any network, and the automatic popup is turned off so the listener
		// below decides whether a dialog appears.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(mainActivity);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// The listener is set after update() is called; only status 0 shows the update dialog, and
		// every other status is ignored.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mainActivity, updateInfo);
					break;
				}
			}
		});
	}

	// 获得版本名称
	public static String getVersionName(Context context) {
		// It returns "0" if the package cannot be found.
		String versionName;
		try {
			// Flags 0 ask for basic package data only, which is enough for versionName.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			/* 返回版本名称 */
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "0";
		}
		return versionName;
	}

	// 字体大小
	public static int getTypeFaceSize(int typeMemberSize) {

		// Sizes 0, 1 and 2 map to 16, 18 and 20; any other value falls back to 16.
		int faceSize = 16;
		switch (typeMemberSize) {
		case 0:
			faceSize = 16;
			break;
		case 1:
			faceSize = 18;
			break;
		case 2:
			faceSize = 20;
			break;
		}
		return faceSize;
	}
	
	public static float getPicFaceSize(int typeMemberSize) {

		// Sizes 0, 1 and 2 map to 0.9, 1.0 and 1.1; any other value gives 1.0.
		float scaleSize = 1.0f;
		switch (typeMemberSize) {
		case 0:
			scaleSize = 0.9f;
			break;
		case 1:
			scaleSize = 1.0f;
			break;
		case 2:
			scaleSize = 1.1f;
			break;
		}
		return scaleSize;
	}
	
	/** Whether an image address's suffix after "?" is its numeric "width|height" size. */
	public static boolean isPicSize(String suffix) {
		// Whole-string match: 640|480 is a size, while 640x480 or 640| is not.
		return suffix.matches("\\d+\\|\\d+");
	}

	/**
	 * The loaded image of an address (without its "?width|height" suffix) in the image loader's
	 * memory cache, or null. The cache keys carry the loaded size after the address, so it is
	 * found by the address alone.
	 */
	public static Bitmap getCachedPic(String uri) {
		// Any cached bitmap whose key starts with the address is collected, and when several sizes
		// are cached the first in the list is returned.
		List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
				ExamApplication.imageLoader.getMemoryCache());
		return cached.isEmpty() ? null : cached.get(0);
	}

	public static float getPicSizeByScreen(int screenWidth) {

		float scaleSize = 1.0f;
		// Bounds are inclusive: 480 gives 0.5, 720 gives 0.7, 1080 gives 0.8 and 1440 gives 0.9.
		if (screenWidth <= 480) {
			scaleSize *= 0.5;
		} else if (screenWidth <= 720) {
			scaleSize *= 0.7;
		} else if (screenWidth <= 1080) {
			scaleSize *= 0.8;
		} else {
			scaleSize *= 0.9;
		}
		
		return scaleSize;
	}
	
	// 控制输入框的弹出
	public static void setEditFocuse(View view, EditText editText) {
		editText.setFocusable(true);
		editText.requestFocus();
		// The gap between the root view's height and this view's height hints at the keyboard: at
		// 100 pixels or less it is taken as hidden and toggled open, because a toggle while it is
		// shown would close it.
		int heightDiff = view.getRootView().getHeight() - view.getHeight();
		if (heightDiff <= 100)
			((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 获取 meta-data 中的值
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		// Null arguments, a package that cannot be found or a missing key all give null.
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}

}
