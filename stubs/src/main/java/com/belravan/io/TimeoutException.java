/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.io;

import java.io.IOException;

public class TimeoutException extends IOException {
}
