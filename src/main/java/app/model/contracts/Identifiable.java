/*
 * Marker interface with no methods for implementers to provide.
 */
package app.model.contracts;

public interface Identifiable
{
}
