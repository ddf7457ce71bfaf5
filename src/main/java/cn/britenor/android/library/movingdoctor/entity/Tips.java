package cn.britenor.android.library.movingdoctor.entity;

public class Tips {
	// "rid": 1001,
	// "type": 1, //1 Enquiry 2 Home work
	// "fromUid": "<token>",
	// "headUrl": "url",
	private String rid;
	/**
	 * The fields have no accessors, so only reflection-based mapping can fill or read them.
	 */
	private int type;
	private String fromUid;
	private String headUrl;
	private String realname;
}
