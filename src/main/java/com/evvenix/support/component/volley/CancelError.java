package com.evvenix.support.component.volley;

/**
 * @package com.evvenix.support.component.volley
 */
public class CancelError extends VolleyError {

}
