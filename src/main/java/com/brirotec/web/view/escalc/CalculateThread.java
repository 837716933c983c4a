package com.brirotec.web.view.escalc;

/**
 * A computation of a calc table in its own thread. The servlet declares one but computes in its own
 * thread, so it has no members.
 */
public class CalculateThread {
}
