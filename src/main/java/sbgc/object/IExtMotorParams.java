/*
 * Empty interface that declares no methods for its implementers.
 */
package sbgc.object;

public interface IExtMotorParams {

}
