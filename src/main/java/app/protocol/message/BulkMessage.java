/*
 * Message with key 451 that writes sixteen text fields after the base content and parses a reply
 * of two longs and a counted list of integer codes. The fields written and the fields read do not
 * overlap. The text fields are only sent, while firstValue, secondValue and codes are filled only
 * by parseFields.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

import java.util.ArrayList;

public class BulkMessage extends BaseMessage {

	public long firstValue;
	public long secondValue;
	public ArrayList codes;
	/**
	 * status and revision are not set by the constructor, so they are written as "unmodified"
	 * unless a caller changes them first.
	 */
	public String status = "unmodified";
	public String revision = "unmodified";
	public String regionCode;
	public String branch;
	public String street;
	public String city;
	public String state;
	public String postcode;
	public String country;
	public String phone;
	public String email;
	public String website;
	public String fax;
	public String notes;
	public String nickname;
	public String department;

	/**
	 * Each argument is stored in the field at the same position in the list, not by matching
	 * names; for example, countryCode goes to street and city goes to postcode.
	 */
	public BulkMessage(String from, String to, String key,
					   String rNumber, String eNumber, String countryCode, String stateCode, String postcode, String city, String telNumber, String extNumber, String locator, String telNumberAlt, String extNumberAlt, String secretCode, String displayName, String type3) {
		super(from, to, key);
		this.regionCode = rNumber;
		this.branch = eNumber;
		this.street = countryCode;
		this.city = stateCode;
		this.state = postcode;
		this.postcode = city;
		this.country = telNumber;
		this.phone = extNumber;
		this.email = locator;
		this.website = telNumberAlt;
		this.fax = extNumberAlt;
		this.notes = secretCode;
		this.nickname = displayName;
		this.department = type3;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);

		sb.append(regionCode);sb.append('\u001f');
		sb.append(branch);sb.append('\u001f');
		sb.append(street);sb.append('\u001f');
		sb.append(city);sb.append('\u001f');
		sb.append(state);sb.append('\u001f');
		sb.append(postcode);sb.append('\u001f');
		sb.append(country);sb.append('\u001f');
		sb.append(phone);sb.append('\u001f');
		sb.append(email);sb.append('\u001f');
		sb.append(website);sb.append('\u001f');
		sb.append(fax);sb.append('\u001f');
		sb.append(notes);sb.append('\u001f');
		sb.append(nickname);sb.append('\u001f');
		sb.append(department);sb.append('\u001f');
		// status and revision close the frame, after the fourteen constructor fields.
		sb.append(status);sb.append('\u001f');
		sb.append(revision);sb.append('\u001f');

		return true;
	}

	@Override
	public String getKey() {
		return "451";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		// The base fields are read first, so ic points at the first long when this class starts
		// reading.
		super.parseFields(value, ic);
		// A new list is made on every parse, so codes from an earlier parse are replaced rather
		// than added to.
		codes = new ArrayList();
		firstValue = FrameCodec.readLongField(value, ic);
		secondValue = FrameCodec.readLongField(value, ic);
		// The count says how many integers follow. A count of 3 reads three more integers, and a
		// count of 0 or less leaves codes empty.
		int c = FrameCodec.readInteger(value, ic);
		for(int i=0;i<c;i++) {
			int temp = FrameCodec.readInteger(value, ic);
			codes.add(Integer.valueOf(temp));
		}
		return true;
	}

	public ArrayList getCodes() {
		return codes;
	}

	public long getSecondValue() {
		return secondValue;
	}

	public long getFirstValue() {
		return firstValue;
	}

}
