/*
 * Declares no methods, so implementing it requires no behavior at all.
 */
package gauge;

public interface RingListener {
}
