/*
 * Icon states: green while the recognizer is ready for speech, red otherwise.
 */
package de.caltalin.smstalkvc_online;

enum MicState { red, green }
