/*
 * Declares an empty class with no fields or methods.
 */
package app.agent;

class EmptyHolder {}
