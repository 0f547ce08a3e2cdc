package kd.epm.eb.olap.service;

/**
 * Which members of a request a rule's scope is matched against.
 */
public enum LeafFeature {
    /** Every member of the request, leaf or not. */
    NOTLEAF
}
