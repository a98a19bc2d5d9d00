/*
 * Input to save: id, name, and either a stored avatar or uploaded bytes.
 */
package net.torrezo.protocolcore.shop;

public record ProtocolMerchantDefinition(
        String id,
        String name,
        String existingAvatar,
        String avatarFileName,
        byte[] avatarBytes
) {
}
