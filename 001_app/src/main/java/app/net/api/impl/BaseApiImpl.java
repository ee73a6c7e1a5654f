/*
 * Empty class implementing the ApiBase marker interface; adds no behaviour.
 */
package app.net.api.impl;

import app.net.api.ApiBase;

public class BaseApiImpl implements ApiBase {
}
