/*
 * Declares an abstract class with no members, so subclasses inherit nothing from it.
 */
package com.quadatro.viva.activities.services.eservices;

public abstract class AbstractEServicesStub {
}
