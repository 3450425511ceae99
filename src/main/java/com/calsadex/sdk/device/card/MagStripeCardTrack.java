/*
 * Splits raw magnetic-stripe track bytes into text fields. The constructor runs parseTrack1 on the
 * first track and the same parseTrack2 layout on both the second and third tracks. A parser
 * returns null when its input is missing or too short, or when its delimiters fall out of range,
 * and that track field is then left null. isICCard reads only the second track's service code.
 */
package com.calsadex.sdk.device.card;

public class MagStripeCardTrack {
	private static final String TAG = "SZZT-"+"StripecardTrack";
	public int trackIndex;
	private static final int MASK = 0x1F;
	
	public static class Track3{
		public static final int FieldSeparator = 0x3D; // '='
		String PAN;
        String formatCode;
        String secretNumber;
        String SAN_1;
        String expireDate;
        String beginDate;
        String serielNumber;
        String TransferFlag;
        String periodLength;
        String peroidAuthMount ;
        String index ;
        String passwordRetryCount ;
        String TAandSR ;
        String SAN_1_TAandSR ;
        String SAN_2 ;
        String SAN_2_TAandSR ;
        String encryptionVerificationNUmber ;
        String balance ;
        String currencyCode;
        String countryCode ;
        String controlParam;
        String extendData ;
        String PINParam ;
	}
	
	public static class Track2{//双磁道数据
		public static final int TRACK_LENGTH = 37;
		
		public static final int STX = 0x3B ; //';'
		public static final int FieldSeparator = 0x3D; // '='
        public String PAN;
        public String ExpireDate;
        public String ServiceCode;
        public String extenedData;
        
        public boolean isICCard(){
        	// True when the service code begins with 6 or 2.
        	return ServiceCode.startsWith("6") || ServiceCode.startsWith("2");
        }
        
        @Override
        public String toString() {
        	try {
        		return "PAN:" + PAN+" Expire:"+ExpireDate+" Service:"+ServiceCode+" extended:"+extenedData;
        	}catch (Exception e) {
				return "Track Data Error";
			}
        }
        
	}
	
	public static class Track1{
		public static final int FieldSeparator = 0x5E; // '^'

		public byte[] data1;
		public byte[] data2;
		public byte[] data3;

		@Override
		public String toString() {
			try {
				// A null part makes new String throw, and the catch reports that as the error
				// text.
				return new String(data1) +new String(data2)+ new String(data3);
			}	  catch (Exception e) {
				return "Track Data Error";
			}
		}
	}
	public Track1 track1;
	public Track2 track2;
	public Track2 track3;
	
	public boolean isICCard(){
		if(track2 != null){
			return track2.isICCard();
		}
		return false;
	}
	
	public boolean bEffective;
	
	public MagStripeCardTrack(byte[] data1, byte[] data2, byte[] data3) {
		track1 = parseTrack1(data1);
		track2 = parseTrack2(data2);
		track3 = parseTrack2(data3);
	}
	
	public Track2 parseTrack2(byte[] data) {

		// Needs at least 37 bytes, and only the first 37 are used even when more are given.
		if(null == data || data.length < Track2.TRACK_LENGTH){
			return null;
		}
		
		Track2 track2 = new Track2();
		int end = 0;
		// end stays 0 when there is no '=', which gives an empty PAN with the expiry read from
		// index 1.
		for (int i = 0; i < data.length; i++) {
			if (data[i] == Track2.FieldSeparator) {
				end = i;
				break;
			}
		}

		int begin = end + 1;
		// Expiry and service code take 7 bytes after the '=', so the separator must sit at index
		// 29 or lower.
		if (begin + 7 > Track2.TRACK_LENGTH) {
			return null;
		}

		track2.PAN = new String(data, 0, end);

		track2.ExpireDate = new String(data, begin, 4);
		begin += 4;

		track2.ServiceCode = new String(data, begin, 3);
		begin += 3;

		// Example: an '=' at index 16 gives PAN 0..15, expiry 17..20, service code 21..23 and
		// extended data 24..36, which is 13 bytes.
		track2.extenedData = new String(data, begin, Track2.TRACK_LENGTH - begin);
		return track2;
	}
	
	public Track1 parseTrack1(byte[] data) {
		if(null == data || data.length == 0){
			return null;
		}

		int length = data.length;
		int start = 0;
		int end = 0;
		int lastEnd = 0;

		int i = 0;
		for(; i < length; ++i){
			byte temp = data[i];
			// The start marker is any byte whose low five bits equal 0x05. If none exists, start
			// stays 0 and parsing runs from the beginning.
			if((temp&MASK) == 0x05){
				start = i;
				break;
			}
		}
		if(start == length - 1){
			return null;
		}
		
		Track1 track1 = new Track1();
		// Steps past the marker and the byte after it.
		start++;
		start++;
		for(i = start; i < length; ++i){
			byte temp = data[i];
			if(temp == Track1.FieldSeparator){
				end = i;
				break;
			}
		}
		// The span includes the '^' itself. If no separator was found, end is still 0, the count
		// goes negative and isRangeInside rejects it.
		int newLength = end-start + 1;
		if (!isRangeInside(length, start, newLength)) {
			return null;
		}
		track1.data1 = new byte[newLength];
		System.arraycopy(data, start, track1.data1, 0,track1.data1.length);
		
		start = end+1;
		for(i = start; i < length; ++i){
			byte temp = data[i];
			if(temp == Track1.FieldSeparator){
				end = i;
				break;
			}
		}
		// If no second '^' follows, end is unchanged and newLength is 0, so data2 becomes an empty
		// array.
		newLength = end-start + 1;
		if (!isRangeInside(length, start, newLength)) {
			return null;
		}
		track1.data2 = new byte[newLength];
		System.arraycopy(data, start, track1.data2, 0,track1.data2.length);

		start = end+1;
		for(i = start; i < length; ++i){
			byte temp = data[i];
			// The third part ends at the first byte with all five low bits set, and that byte is
			// included.
			if((temp&MASK) == 0x1F){
				lastEnd = i;
				break;
			}
		}
		newLength = lastEnd-start + 1;
		if (!isRangeInside(length, start, newLength)) {
			return null;
		}
		track1.data3 = new byte[newLength];
		System.arraycopy(data, start, track1.data3, 0,track1.data3.length);
		return track1;
	}

	private static boolean isRangeInside(int total, int offset, int count) {
		// Comparing count with total - offset avoids int overflow in offset + count. For example,
		// total 10, offset 8 and count 3 fails because 3 > 2.
		return offset >= 0 && count >= 0 && offset <= total && count <= total - offset;
	}
}
