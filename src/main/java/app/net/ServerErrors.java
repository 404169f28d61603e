/*
 * Turns a numeric error code from the server into a user-facing message by looking up a string
 * resource through the application's global Context. getErrorMessage is a single switch: each
 * listed code selects the resource whose name carries that same number, and every other code falls
 * through to one shared default resource. ServerException is a checked exception that holds only a
 * message string, so a text from getErrorMessage can be passed straight to its constructor.
 * Nothing is cached, so each call repeats the resource lookup.
 */
package app.net;

import android.content.Context;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;

/**
 * Declared abstract and holding only static members, so it is used through its static method and
 * never instantiated.
 */
public abstract class ServerErrors {
	
	/**
	 * Resolves a code with one switch. A listed code picks its matching resource: for example, 27
	 * gives err_server_27. A code with no case, such as 1, 30 or any negative value, gives
	 * err_server__1. Adding a code means adding both a case here and a string resource of that
	 * name, or the build fails on the missing R field.
	 */
	public static String getErrorMessage(int code) {
		// The Context comes from the application singleton instead of a parameter, so callers need
		// no Context of their own. If getInstance returns null, the first getString call below
		// throws NullPointerException.
		Context c = QuadatroApplication.getInstance();
		// Every branch, the default included, assigns s before breaking, which is what lets the
		// compiler accept the return below without an initial value.
		String s;
		switch(code) {
		// Code 0 has a message of its own and does not share the default text.
		case 0 : {
			s = c.getString(R.string.err_server_0);
			break;
		}
		case 5 : {
			s = c.getString(R.string.err_server_5);
			break;
		}
		case 11 : {
			s = c.getString(R.string.err_server_11);
			break;
		}
		case 12 : {
			s = c.getString(R.string.err_server_12);
			break;
		}
		case 13 : {
			s = c.getString(R.string.err_server_13);
			break;
		}
		case 14 : {
			s = c.getString(R.string.err_server_14);
			break;
		}
		// Codes 15 and 16 have no case, so they fall through to the default message; the same
		// holds for every other gap in this sequence.
		case 17 : {
			s = c.getString(R.string.err_server_17);
			break;
		}
		case 21 : {
			s = c.getString(R.string.err_server_21);
			break;
		}
		case 22 : {
			s = c.getString(R.string.err_server_22);
			break;
		}
		case 23 : {
			s = c.getString(R.string.err_server_23);
			break;
		}
		case 24 : {
			s = c.getString(R.string.err_server_24);
			break;
		}
		case 25 : {
			s = c.getString(R.string.err_server_25);
			break;
		}
		case 26 : {
			s = c.getString(R.string.err_server_26);
			break;
		}
		case 27 : {
			s = c.getString(R.string.err_server_27);
			break;
		}
		case 28 : {
			s = c.getString(R.string.err_server_28);
			break;
		}
		case 29 : {
			s = c.getString(R.string.err_server_29);
			break;
		}
		case 31 : {
			s = c.getString(R.string.err_server_31);
			break;
		}
		case 32 : {
			s = c.getString(R.string.err_server_32);
			break;
		}
		case 33 : {
			s = c.getString(R.string.err_server_33);
			break;
		}
		case 34 : {
			s = c.getString(R.string.err_server_34);
			break;
		}
		case 35 : {
			s = c.getString(R.string.err_server_35);
			break;
		}
		case 36 : {
			s = c.getString(R.string.err_server_36);
			break;
		}
		case 37 : {
			s = c.getString(R.string.err_server_37);
			break;
		}
		case 38 : {
			s = c.getString(R.string.err_server_38);
			break;
		}
		case 39 : {
			s = c.getString(R.string.err_server_39);
			break;
		}
		case 41 : {
			s = c.getString(R.string.err_server_41);
			break;
		}
		case 42 : {
			s = c.getString(R.string.err_server_42);
			break;
		}
		case 43 : {
			s = c.getString(R.string.err_server_43);
			break;
		}
		case 44 : {
			s = c.getString(R.string.err_server_44);
			break;
		}
		case 45 : {
			s = c.getString(R.string.err_server_45);
			break;
		}
		case 48 : {
			s = c.getString(R.string.err_server_48);
			break;
		}
		case 49 : {
			s = c.getString(R.string.err_server_49);
			break;
		}
		case 51 : {
			s = c.getString(R.string.err_server_51);
			break;
		}
		case 52 : {
			s = c.getString(R.string.err_server_52);
			break;
		}
		case 53 : {
			s = c.getString(R.string.err_server_53);
			break;
		}
		case 54 : {
			s = c.getString(R.string.err_server_54);
			break;
		}
		case 55 : {
			s = c.getString(R.string.err_server_55);
			break;
		}
		case 56 : {
			s = c.getString(R.string.err_server_56);
			break;
		}
		case 57 : {
			s = c.getString(R.string.err_server_57);
			break;
		}
		case 58 : {
			s = c.getString(R.string.err_server_58);
			break;
		}
		case 59 : {
			s = c.getString(R.string.err_server_59);
			break;
		}
		case 60 : {
			s = c.getString(R.string.err_server_60);
			break;
		}
		case 61 : {
			s = c.getString(R.string.err_server_61);
			break;
		}
		case 62 : {
			s = c.getString(R.string.err_server_62);
			break;
		}
		case 63 : {
			s = c.getString(R.string.err_server_63);
			break;
		}
		case 64 : {
			s = c.getString(R.string.err_server_64);
			break;
		}
		case 65 : {
			s = c.getString(R.string.err_server_65);
			break;
		}
		case 66 : {
			s = c.getString(R.string.err_server_66);
			break;
		}
		case 67 : {
			s = c.getString(R.string.err_server_67);
			break;
		}
		case 68 : {
			s = c.getString(R.string.err_server_68);
			break;
		}
		case 69 : {
			s = c.getString(R.string.err_server_69);
			break;
		}
		case 70 : {
			s = c.getString(R.string.err_server_70);
			break;
		}
		case 71 : {
			s = c.getString(R.string.err_server_71);
			break;
		}
		case 72 : {
			s = c.getString(R.string.err_server_72);
			break;
		}
		case 73 : {
			s = c.getString(R.string.err_server_73);
			break;
		}
		case 74 : {
			s = c.getString(R.string.err_server_74);
			break;
		}
		case 75 : {
			s = c.getString(R.string.err_server_75);
			break;
		}
		case 76 : {
			s = c.getString(R.string.err_server_76);
			break;
		}
		case 77 : {
			s = c.getString(R.string.err_server_77);
			break;
		}
		case 78 : {
			s = c.getString(R.string.err_server_78);
			break;
		}
		case 79 : {
			s = c.getString(R.string.err_server_79);
			break;
		}
		case 80 : {
			s = c.getString(R.string.err_server_80);
			break;
		}
		case 81 : {
			s = c.getString(R.string.err_server_81);
			break;
		}
		case 82 : {
			s = c.getString(R.string.err_server_82);
			break;
		}
		case 83 : {
			s = c.getString(R.string.err_server_83);
			break;
		}
		// The cases jump from 83 to 94, so codes 84 through 93 reach the default.
		case 94 : {
			s = c.getString(R.string.err_server_94);
			break;
		}
		case 95 : {
			s = c.getString(R.string.err_server_95);
			break;
		}
		case 100 : {
			s = c.getString(R.string.err_server_100);
			break;
		}
		case 101 : {
			s = c.getString(R.string.err_server_101);
			break;
		}
		case 102 : {
			s = c.getString(R.string.err_server_102);
			break;
		}
		case 103 : {
			s = c.getString(R.string.err_server_103);
			break;
		}
		case 104 : {
			s = c.getString(R.string.err_server_104);
			break;
		}
		case 105 : {
			s = c.getString(R.string.err_server_105);
			break;
		}
		case 106 : {
			s = c.getString(R.string.err_server_106);
			break;
		}
		case 107 : {
			s = c.getString(R.string.err_server_107);
			break;
		}
		case 108 : {
			s = c.getString(R.string.err_server_108);
			break;
		}
		case 109 : {
			s = c.getString(R.string.err_server_109);
			break;
		}
		case 113 : {
			s = c.getString(R.string.err_server_113);
			break;
		}
		case 115 : {
			s = c.getString(R.string.err_server_115);
			break;
		}
		case 116 : {
			s = c.getString(R.string.err_server_116);
			break;
		}
		case 118 : {
			s = c.getString(R.string.err_server_118);
			break;
		}
		case 124 : {
			s = c.getString(R.string.err_server_124);
			break;
		}
		case 125 : {
			s = c.getString(R.string.err_server_125);
			break;
		}
		case 126 : {
			s = c.getString(R.string.err_server_126);
			break;
		}
		case 127 : {
			s = c.getString(R.string.err_server_127);
			break;
		}
		case 128 : {
			s = c.getString(R.string.err_server_128);
			break;
		}
		case 129 : {
			s = c.getString(R.string.err_server_129);
			break;
		}
		case 130 : {
			s = c.getString(R.string.err_server_130);
			break;
		}
		case 136 : {
			s = c.getString(R.string.err_server_136);
			break;
		}
		case 137 : {
			s = c.getString(R.string.err_server_137);
			break;
		}
		case 138 : {
			s = c.getString(R.string.err_server_138);
			break;
		}
		case 139 : {
			s = c.getString(R.string.err_server_139);
			break;
		}
		case 140 : {
			s = c.getString(R.string.err_server_140);
			break;
		}
		case 147 : {
			s = c.getString(R.string.err_server_147);
			break;
		}
		case 148 : {
			s = c.getString(R.string.err_server_148);
			break;
		}
		case 155 : {
			s = c.getString(R.string.err_server_155);
			break;
		}
		case 157 : {
			s = c.getString(R.string.err_server_157);
			break;
		}
		case 165 : {
			s = c.getString(R.string.err_server_165);
			break;
		}
		case 167 : {
			s = c.getString(R.string.err_server_167);
			break;
		}
		case 174 : {
			s = c.getString(R.string.err_server_174);
			break;
		}
		case 178 : {
			s = c.getString(R.string.err_server_178);
			break;
		}
		case 179 : {
			s = c.getString(R.string.err_server_179);
			break;
		}
		case 180 : {
			s = c.getString(R.string.err_server_180);
			break;
		}
		case 181 : {
			s = c.getString(R.string.err_server_181);
			break;
		}
		case 182 : {
			s = c.getString(R.string.err_server_182);
			break;
		}
		case 183 : {
			s = c.getString(R.string.err_server_183);
			break;
		}
		case 184 : {
			s = c.getString(R.string.err_server_184);
			break;
		}
		case 189 : {
			s = c.getString(R.string.err_server_189);
			break;
		}
		case 195 : {
			s = c.getString(R.string.err_server_195);
			break;
		}
		// Above 195 only 221 and 234 are listed; any other code in that range, such as 200, gets
		// the default message.
		case 221 : {
			s = c.getString(R.string.err_server_221);
			break;
		}
		case 234 : {
			s = c.getString(R.string.err_server_234);
			break;
		}
		// Catches every int with no case above, including negatives and values past 234, so the
		// method returns a message for any input rather than failing on an unknown code.
		default : {
			s = c.getString(R.string.err_server__1);
			break;
		}
	}
	
	// getString throws Resources.NotFoundException instead of returning null when an id has no
	// resource, so a value that reaches this return is a loaded string.
	return s;
	}
	
	/**
	 * A checked Exception, so any method declaring it forces callers to catch or rethrow it. Being
	 * a static nested class, it is built without an instance of the outer abstract class.
	 */
	public static class ServerException extends Exception {
		
		/**
		 * Only this message constructor exists, so no cause can be attached; getMessage returns
		 * the text given here.
		 */
		public ServerException(String s) {
			super(s);
		}
	}
}
