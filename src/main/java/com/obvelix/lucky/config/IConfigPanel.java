/*
 * Supplies the panel address and the address of the IP info service.
 */
package com.obvelix.lucky.config;

public interface IConfigPanel {

    String getUrlPanel();

    String getUrlServiceInfoIp();
}
