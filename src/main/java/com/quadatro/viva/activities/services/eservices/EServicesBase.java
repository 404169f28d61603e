package com.quadatro.viva.activities.services.eservices;

/**
 * An empty abstract class with no fields or methods.
 */
public abstract class EServicesBase {
}
