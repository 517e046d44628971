/*
 * Marker interface that adds nothing to base.BaseContract.
 */
package ads.identifier.compat;

public interface AdvertisingIdServiceContract extends base.BaseContract {}
