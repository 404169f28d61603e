/*
 * A checked exception that carries a message and an integer code; the code stays 0 unless the
 * two-argument constructor sets it.
 */
package app.carpooling;

public class ApiException2 extends Exception {
    public int code = 0;

    public int getCode() {
        return code;
    }

    public ApiException2(String msg) {
        super(msg);
    }

    public ApiException2(int code, String msg) {
        super(msg);
        this.code = code;
    }

}
