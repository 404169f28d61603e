/*
 * Gives static access to the shared suspended-coroutine marker value.
 */
package app.coroutine;

public abstract class CoroutineIntrinsics extends CoroutineIntrinsicsBase {

    public static Object suspendedMarker() {
        return CoroutineState.COROUTINE_SUSPENDED;
    }

}
