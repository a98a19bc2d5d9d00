/*
 * Keeps the client's list of merchant entries and the avatar textures built for them, both in
 * static state shared by every caller. Each setMerchants form replaces the list with an immutable
 * copy. Only the two-argument form also rebuilds the avatars: it frees the old textures, decodes
 * each non-empty byte array, registers the result as a dynamic texture and records its size.
 * avatar returns null for a merchant whose bytes were empty or failed to decode, and the
 * one-argument setter leaves the existing avatars untouched.
 */
package net.torrezo.protocolcore.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.torrezo.protocolcore.shop.ProtocolMerchantEntry;

public final class ClientProtocolMerchantCache {
    /**
     * Starts as an empty list, so merchants() does not return null before the first update.
     */
    private static List<ProtocolMerchantEntry> merchants = List.of();
    private static final Map<String, CachedAvatar> AVATARS = new HashMap<>();

    private ClientProtocolMerchantCache() {
    }

    public static void setMerchants(List<ProtocolMerchantEntry> newMerchants) {
        // List.copyOf rejects a null list or null elements, and its result cannot be changed
        // through the returned reference.
        merchants = List.copyOf(newMerchants);
    }

    public static void setMerchants(List<ProtocolMerchantEntry> newMerchants, Map<String, byte[]> avatarBytes) {
        merchants = List.copyOf(newMerchants);
        refreshAvatars(avatarBytes);
    }

    public static List<ProtocolMerchantEntry> merchants() {
        return merchants;
    }

    public static CachedAvatar avatar(String merchantId) {
        return AVATARS.get(merchantId);
    }

    private static void refreshAvatars(Map<String, byte[]> avatarBytes) {
        Minecraft minecraft = Minecraft.getInstance();
        // Releasing before clearing frees the previous round's textures; clearing alone would drop
        // the map entries but leave those textures registered.
        AVATARS.values().forEach(avatar -> minecraft.getTextureManager().release(avatar.location()));
        AVATARS.clear();
        avatarBytes.forEach((merchantId, bytes) -> {
            // An empty array leaves that merchant with no avatar entry, so avatar returns null for
            // it.
            if (bytes.length == 0) {
                return;
            }
            try {
                // A decode failure throws and is swallowed by the catch below, so one bad image
                // skips only its own merchant.
                NativeImage image = NativeImage.read(bytes);
                int width = image.getWidth();
                int height = image.getHeight();
                // The entry's number keeps ids that safePath maps alike on their own textures.
                ResourceLocation location = ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core",
                        "dynamic/merchant_avatar/" + safePath(merchantId) + "/" + AVATARS.size());
                minecraft.getTextureManager().register(location, new DynamicTexture(image));
                // The source width and height are kept with the location so drawing code can scale
                // the image into its box.
                AVATARS.put(merchantId, new CachedAvatar(location, width, height));
            } catch (IOException | RuntimeException ignored) {
            }
        });
    }

    // Maps any character not valid in a resource path to '_'.
    private static String safePath(String value) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            // Lowercasing comes first, so upper-case letters are kept, not replaced: "Ab.c"
            // becomes "ab_c".
            char c = Character.toLowerCase(value.charAt(i));
            boolean allowed = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '/';
            result.append(allowed ? c : '_');
        }
        return result.toString();
    }

    public record CachedAvatar(ResourceLocation location, int width, int height) {
    }
}
