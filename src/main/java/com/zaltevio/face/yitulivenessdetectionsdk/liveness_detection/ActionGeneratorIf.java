package com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection;

/**
 * Generator of the challenge action sequence (setting one is not supported yet).
 */
public interface ActionGeneratorIf {
}
