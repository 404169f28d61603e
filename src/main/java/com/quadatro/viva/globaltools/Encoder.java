package com.quadatro.viva.globaltools;

import app.net.ServerConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This abstract class provides a set of static methods for encoding and decoding frames.
 * It also includes methods to convert between different representations of data (e.g., bytes,
 * strings, long values).
 */
public abstract class Encoder {

    /**
     * Computes the CRC-16 checksum of the given string and returns its low byte.
     * In the context of checksum or error-detection algorithms, "polynomial" refers to a specific sequence
     * of digits in the form of a number in binary, decimal, or hexadecimal format. This particular polynomial
     * is used in calculating the CRC (Cyclic Redundancy Check) checksum, which is a widely used method for
     * detecting errors in data transmission or storage. The purpose of the polynomial in CRC calculations is
     * to determine how the input data is divided and how bits of the data are shifted and XORed during the
     * algorithm's execution.
     */
    public static byte crc16(String data) {
        final char P_16 = 0x1021; // polynomial XModem

        char crc = 0;

        char c;
        for (int i = 0; i < data.length(); i++) {
            c = (char) data.charAt(i);
            c = (char) reverseBits(c, 8);
            for (char j = 0x80; j > 0; j >>= 1) {
                char bit = (char) (crc & 0x8000);
                crc <<= 1;
                if ((c & j) > 0) {
                    crc |= 1;
                }
                if (bit > 0) {
                    crc ^= P_16;
                }
            }

        }
        for (char i = 0; i < 16; i++) {
            boolean bit = (crc & 0x8000) > 0;
            crc <<= 1;
            if (bit) {
                crc ^= P_16;
            }
        }
        return (byte) reverseBits(crc, 16);
    }

    /**
     * it returns the byte representation of the results to be sent
     */
    public static byte[] encodeFrame(String value, boolean isVoiceFrame, boolean encryptWithCharTransform,
                                     boolean isAudioDisabled) {
        if (encryptWithCharTransform) {
            char[] valueChars = value.toCharArray();
            for (int i = 0; i < valueChars.length; i++) {
                valueChars[i] = (char) (valueChars[i] & 0x00FF);
            }
            new CharTransform().encrypt(valueChars);
            value = new String(valueChars);
        }
        List<String> bodyList = new ArrayList<String>();
        for (int i = 0; i < value.length(); i++) {
            byte value1 = (byte) value.charAt(i);
            byte value2 = escapeByte(value1);
            if (value2 != value1 || value2 == 33) {
                bodyList.add(String.valueOf(33));
                bodyList.add(String.valueOf(value2));
            } else {
                bodyList.add(String.valueOf(value1));
            }
        }


        int bodyL = bodyList.size();
        List<String> headingList = new ArrayList<String>();
        byte byte1 = (byte) (bodyL >> 8);
        byte byte1b = escapeByte(byte1);
        if (byte1b != byte1 || byte1b == 33) {
            headingList.add("33");
            headingList.add(byte1b + "");
        } else {
            headingList.add(byte1 + "");
        }
        byte byte2 = (byte) (bodyL << 24 >> 24);
        byte byte2b = escapeByte(byte2);
        if (byte2b != byte2 || byte2b == 33) {
            headingList.add("33");
            headingList.add(byte2b + "");
        } else {
            headingList.add(byte2 + "");
        }

        List<String> trameList = new ArrayList<String>();
        trameList.add("59");// start of heading
        trameList.addAll(headingList);

        trameList.add("61");// start of text
        trameList.addAll(bodyList);

        trameList.add("124");
        trameList.add((int) crc16(value) + "");
        trameList.add(isVoiceFrame ? "36" : "38");// end of text
        trameList.add(isAudioDisabled ? "34" : "0");
        byte[] dataList = new byte[trameList.size()];
        for (int i = 0; i < trameList.size(); i++) {
            dataList[i] = (byte) Integer.parseInt(trameList.get(i).toString());
        }
        return dataList;
    }
    /**
     * it returns the byte representation of the results to be sent
     */
    public static byte[] toBytes(String value) {

        if (value == null) {
            return null;
        }

        int l = value.length();
        byte[] b = new byte[l];
        for (int i = 0; i < l; i++) {
            byte value1 = (byte) value.charAt(i);
            b[i] = value1;
        }
        return b;
    }
    /**
     * it returns the byte representation of the results to be sent
     */
    public static byte[] longToBytes(long t, int nbByte) {
        byte[] result = new byte[nbByte];
        for (int i = 0; i < nbByte; i++) {
            result[i] = (byte) (t >> (((nbByte - i - 1) * 8)));
        }
        return result;
    }
    /**
     * it returns the long value of big-endian bytes
     */
    public static long bytesToLong(byte[] b) {
        long result = 0;
        for (int i = 0; i < b.length; i++) {
            result |= (long) (b[i] & 0xff) << (((b.length - i - 1) * 8));
        }
        return result;
    }

    /**
     * it returns the original value of an escaped byte
     */
    public static byte unescapeByte(byte value) {
        switch (value) {
            case '!':
                return 33;
            case '@':
                return 0;
            case 'B':
                return 2;
            case 'C':
                return 3;
            case 'P':
                return 16;
            default:
                return value;
        }

    }
    /**
     * it returns the escaped value of a byte
     */
    public static byte escapeByte(byte value) {
        switch (value) {
            case 0x21:
                return 33;
            case 0x00:
                return 64;
            case 0x02:
                return 66;
            case 0x03:
                return 67;
            case 0x10:
                return 80;
            default:
                return value;
        }

    }
    /**
     * The bytes as one char each, as bytesToString gives them.
     */
    public static String encode(byte[] bs) {
        return bytesToString(bs);
    }

    public static String bytesToString(byte[] bs) {

        StringBuilder sb = new StringBuilder(bs.length);
        for (int i = 0; i < bs.length; i++) {
            sb.append((char) bs[i]);
        }
        return sb.toString();

    }

    /**
     * read all data in a InputStream and returns the String representation of the
     * results.
     * 
     * @param is
     *            InputStream
     * @return String
     * @throws IOException
     */
    public static String readAll(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append((char) is.read());
        while (is.available() > 0) {
            sb.append((char) is.read());
        }
        return sb.toString();
    }
    /**
     * read one byte (two if escaped) from an InputStream, append the raw bytes to
     * tramCache and store the decoded value in res.
     * 
     * @param is
     *            InputStream
     * @return number of bytes read
     * @throws IOException
     */
    public static int readStreamByte(InputStream is, int[] res, StringBuilder tramCache) throws IOException {
        int iRes = is.read();
        tramCache.append((char) iRes);
        if (iRes < 0) {
            throw new RuntimeException("reading trame");
        } else {
            if ((byte) iRes == '!') {
                iRes = is.read();
                tramCache.append((char) iRes);
                res[0] = unescapeByte((byte) iRes);
                return 2;
            } else {
                res[0] = iRes;
                res[1] = 0;
                return 1;
            }
        }
    }
    
    /**
     * read one byte (two if escaped) from a String at the current position and
     * store the decoded value in res.
     * 
     * @param value
     *            String
     * @param position
     *            PositionCounter
     * @param res
     *            int[]
     * @return number of characters read
     */
    public static int readStringByte(String value, PositionCounter position, int[] res) {
        char iRes = value.charAt(position.getAndIncrement());
        if (iRes < 0) {
            throw new RuntimeException("reading trame");
        } else {
            if ((byte) iRes == '!') {
                res[0] = unescapeByte((byte) value.charAt(position.getAndIncrement()));
                return 2;
            } else {
                res[0] = (int) iRes;
                res[1] = 0;
                return 1;
            }
        }
    }
    /**
     * decode the String value of a trame and returns the result.
     * 
     * @param value
     *            String
     * @param decryptWithCharTransform
     *            boolean
     * @return String
     * @throws Exception
     */
    public static String decodeFrame(String value, boolean decryptWithCharTransform) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (value.length() == 0) {
            return sb.toString();
        }
        PositionCounter p = new PositionCounter(0);

        byte iByte = (byte) value.charAt(p.getAndIncrement());
        if (iByte != 59) {
            throw new Exception("invalid start of heading");
        }
        int[] heading = new int[2];
        int[] c = new int[2];
        readStringByte(value, p, c);
        heading[0] = c[0];
        readStringByte(value, p, c);
        heading[1] = c[0];

        iByte = (byte) value.charAt(p.getAndIncrement());
        if (iByte != 61) {
            throw new Exception("invalid start of text");
        }
        int d = 0;
        int bodyN = (int) heading[0] << 8;
        bodyN |= (int) heading[1];
        while (d < bodyN) {
            int i = readStringByte(value, p, c);
            sb.append((char) c[0]);
            if (c[1] != 0) {
                sb.append((char) c[1]);
            }
            d += i;
        }
        iByte = (byte) value.charAt(p.getAndIncrement());
        if (iByte != 124) {
            throw new Exception("invalid end of text");
        }
        byte crc = crc16(sb.toString());
        if ((byte) value.charAt(p.getAndIncrement()) != crc) {
            throw new Exception("invalid checksum");
        }
        byte iByteIn = (byte) value.charAt(p.getAndIncrement());
        byte iByteAudioOut = (byte) value.charAt(p.getAndIncrement());
        if (decryptWithCharTransform) {
            char[] text = sb.toString().toCharArray();
            new CharTransform().decrypt(text);
            sb = new StringBuilder(new String(text));
        }
        return sb.toString();
    }
    
    /**
     * reverse the bits of a given data.
     * 
     * @param value
     *            data to reverse
     * @param bitNumber
     *            int describing the length of binary encoded data
     * @return long
     */
    public static long reverseBits(char value, int bitNumber) {
        long reversedBits = 0;
        long currentBit = 1;

        char iterateBit = (char) (1 << (bitNumber - 1));
        while (iterateBit > 0) {
            if ((value & iterateBit) > 0) {
                reversedBits |= currentBit;
            }
            currentBit <<= 1; // Shift to the next bit in the reversed sequence
            iterateBit >>= 1; // Shift to the next bit in the original sequence
        }
        reversedBits = reversedBits & (0xFFFFFFFFL);
        return reversedBits;
    }
    
    /**
     * Reads one frame from the stream and decodes it; returns null if no frame was read.
     * 
     * @param inputStream
     * @return String
     * @throws Exception
     */
    public static String readFrame(InputStream inputStream) throws Exception {
        if(inputStream.available() > 0) {
            int iByte = inputStream.read();
            if (iByte == 59) {
                StringBuilder sb = new StringBuilder();
                sb.append((char) iByte);// pour la suite
                int[] heading = new int[2];
                int[] c = new int[2];
                readStreamByte(inputStream, c, sb);
                heading[0] = c[0];
                readStreamByte(inputStream, c, sb);
                heading[1] = c[0];

                iByte = inputStream.read();
                if (iByte != 61) {
                    throw new Exception("invalid start of text");
                }
                sb.append((char) iByte);// pour la suite
                int d = 0;
                int bodyN = (int) heading[0] << 8;
                bodyN |= (int) heading[1];
                while (d < bodyN) {
                    int i = readStreamByte(inputStream, c, sb);
                    d += i;
                }
                iByte = inputStream.read();
                if (iByte != 124) {
                    throw new Exception("invalid start of text");
                }
                sb.append((char) iByte);// pour la suite
                int crc = inputStream.read();
                sb.append((char) crc);
                iByte = inputStream.read();
                if (iByte != 38) {
                    throw new Exception("invalid start of text");
                }
                sb.append((char) iByte);// pour la suite
                iByte = inputStream.read();
                if (iByte != 34) {
                    throw new Exception("invalid start of text");
                }
                sb.append((char) iByte);// pour la suite
                return decodeFrame(sb.toString(), true);
            } else if (iByte == 35) {
                ServerConnection.canSend = false;
            }
        }
        return null;


    }

}
