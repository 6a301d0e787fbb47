/**
 * Renders with native graphics so that tests can read drawn pixels back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package talvalio.blower;

import org.robolectric.annotation.GraphicsMode;
