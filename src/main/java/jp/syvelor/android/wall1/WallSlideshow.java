/*
 * Keeps wallpaper images as SpriteRenderer textures in parallel static slot arrays, and draws one
 * of them or a skin texture as the background. resetSlots reads Settings, deletes every texture,
 * empties the slots, sets each wallpaper's mode and loads image wallpapers into slots 17 and 18,
 * recording their source paths. tickSlides later reloads failed slots from those paths, using the
 * retry count and load time that loadTexture keeps. drawCurrent picks the wallpaper by
 * AppGlobals.orientation, and updateBlend turns scroll position and per-page flags into panel and
 * text alpha.
 */
package jp.syvelor.android.wall1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;

/**
 * Static state for 20 texture slots, indexed the same across every array. A slot holds a live
 * texture only while its id is 10 or more, and loadTexture always gives slot + 10. Slots 17 and 18
 * belong to the first and second wallpaper.
 */
final class WallSlideshow {
   public static int[] textureIds = new int[20];
   /**
    * Image size as drawn into the texture, not the padded texture size. It is 32 for the blank
    * placeholder and 0 once the slot is emptied.
    */
   public static int[] textureWidths = new int[20];
   public static int[] textureHeights = new int[20];
   public static String[] texturePaths = new String[20];
   public static int[] textureStates = new int[20];
   /**
    * -1 means no retry is armed. A failed load arms 10, and tickSlides counts them down.
    */
   public static int[] retriesLeft = new int[20];
   /**
    * Time of the last load attempt, whether it succeeded or not, from
    * AppGlobals.currentTimeMillis. tickSlides waits 12 s after it before retrying.
    */
   public static long[] loadTimes = new long[20];
   /**
    * File the slot was loaded from. tickSlides passes it back to loadTexture, so a slot retries
    * only the path recorded here.
    */
   public static String[] sourcePaths = new String[20];
   /**
    * State for orientation 0: backgroundMode chooses what drawCurrent draws, and slotEnabled holds
    * the per-page flags that updateBlend reads.
    */
   private static SlotState primarySlot = new SlotState();
   /**
    * The same state for any orientation other than 0, whose image lives in slot 18.
    */
   private static SlotState secondarySlot = new SlotState();
   private static int[] cachedStates = new int[8];

   // Per-mille factor that brings a side lying just above a power of two down to it,
   // trying the longer side first; 0 when neither side fits.
   private static int sampleScale(int width, int height) {
      int shift = 0;
      // The longer side is tested first. On a tie height goes first, which gives the same result
      // since both sides are equal.
      boolean wider = width > height;

      // Example: 1030 has top bit 1024 and the next four bits clear, so the factor is 1024000 /
      // 1030 = 994. Sides from 1024 to 1087 pass, 1088 gives 0, and so does any side of 65536 or
      // more.
      if(width > 512 && height > 512) {
         int scale;
         if(wider) {
            int bit = 0;

            // Walks bits 15 down to 9 to find the side's top set bit. If no bit is found, or the
            // four bits below it are not all clear, control drops to scale 0.
            while(true) {
               if(bit < 7) {
                  if((width & 32768 >> bit) == 0) {
                     ++bit;
                     continue;
                  }

                  // The four bits below the top one must be clear, so the side is less than 1/16
                  // above its power of two.
                  if((width & 30720 >> bit) == 0) {
                     scale = (32768 >> bit) * 1000 / width;
                     break;
                  }
               }

               scale = 0;
               break;
            }

            // When the preferred side fails, the other side gets one try: the first set bit found
            // ends the search, and the result stays 0 unless its four lower bits are clear.
            if(scale == 0) {
               for(; shift < 7; ++shift) {
                  if((height & 32768 >> shift) != 0) {
                     if((height & 30720 >> shift) == 0) {
                        scale = (32768 >> shift) * 1000 / height;
                     }

                     return scale;
                  }
               }
            }

            return scale;
         } else {
            int bit = 0;

            while(true) {
               if(bit < 7) {
                  if((height & 32768 >> bit) == 0) {
                     ++bit;
                     continue;
                  }

                  if((height & 30720 >> bit) == 0) {
                     scale = (32768 >> bit) * 1000 / height;
                     break;
                  }
               }

               scale = 0;
               break;
            }

            if(scale == 0) {
               for(; shift < 7; ++shift) {
                  if((width & 32768 >> shift) != 0) {
                     if((width & 30720 >> shift) == 0) {
                        scale = (32768 >> shift) * 1000 / width;
                     }

                     return scale;
                  }
               }
            }

            return scale;
         }
      } else {
         return 0;
      }
   }

   /**
    * Values 0 to 9 get a leading zero, so 7 gives "07". Values of 10 and over, such as 123, are
    * kept as they are.
    */
   public static String formatTwoDigits(int value) {
      String text;
      if(value >= 10) {
         text = "" + value;
      } else {
         text = "0" + value;
      }

      return text;
   }

   /**
    * Loads the textures for the current Settings.skin into the fixed SpriteRenderer slots 0 to 4
    * and 9. The resource names are built from the zero-padded skin number.
    */
   public static void loadSkinTextures() {
      int skin = Settings.skin;
      // Skin 12 gives "s012" and skin 5 gives "s005".
      String prefix = "s" + String.format("%03d", skin);
      // Slot numbers are fixed handles, and drawSkinBackground draws slot 4.
      SpriteRenderer.loadTextureResource("compass", 0);
      SpriteRenderer.loadTextureResource("alarm", 9);
      SpriteRenderer.loadTextureResource(prefix + "d", 1);
      SpriteRenderer.loadTextureResource(prefix + "w", 4);
      int iconSkin = skin;
      // Skins 0 to 9 share the "s000" icon and "t" textures; from 10 up each skin uses its own.
      if(Settings.skin / 10 == 0) {
         iconSkin = 0;
      }

      String iconPrefix = "s" + String.format("%03d", iconSkin);
      SpriteRenderer.loadTextureResource(iconPrefix + "i", 2);
      SpriteRenderer.loadTextureResource(iconPrefix + "t", 3);
   }

   /**
    * Fills the whole surface with a window of the image that is centred vertically and panned
    * horizontally by scrollX. width and height are the image's pixel size inside its texture.
    */
   private static void drawFitted(int textureId, int width, int height) {
      // This is per mille. It stays 1000 unless the image is smaller than the screen along its
      // tighter axis, so here the image is only ever enlarged, never shrunk.
      int scale = 1000;
      float scrollX = AppGlobals.scrollX;
      float widthRatio = (float)width / AppGlobals.surfaceWidth;
      float heightRatio = (float)height / AppGlobals.surfaceHeight;
      // A larger width ratio makes height the tighter axis, so height sets the enlargement. On a
      // tie, width decides.
      if(widthRatio > heightRatio) {
         if(heightRatio < 1.0F) {
            scale = (int)((float)AppGlobals.surfaceHeight / height * 1000.0);
         }
      } else {
         if(widthRatio < 1.0F) {
            scale = (int)((float)AppGlobals.surfaceWidth / width * 1000.0);
         }
      }

      // Example: an 800x400 image with surfaceWidth 480 and surfaceHeight 800 gives scale 2000,
      // offsetY 0, a 240x400 window and offsetX 560 * scrollX.
      int offsetY = (height * scale / 1000 - AppGlobals.surfaceHeight) / 2 * 1000 / scale;
      // The window is in image pixels, which is why textureWidths and textureHeights keep the
      // image size rather than the padded texture size.
      int srcWidth = AppGlobals.surfaceWidth * 1000 / scale;
      int srcHeight = AppGlobals.surfaceHeight * 1000 / scale;
      // scrollX 0 shows the image's left edge and 1 its right edge, because the window slides
      // across the part of the width it does not cover.
      int offsetX = (int)((width - srcWidth) * scrollX);
      // The destination is the whole surface and the source is the window in texture pixels, so
      // drawSubRegion stretches the window by the scale.
      SpriteRenderer.drawSubRegion(textureId, new Quad(0, 0, AppGlobals.surfaceWidth, AppGlobals.surfaceHeight), new Quad(offsetX, offsetY, srcWidth, srcHeight));
   }

   /**
    * Decodes an image file into an RGB_565 texture with power-of-two sides from 64 to 4096. Images
    * larger than the screen are first shrunk toward the screen size. The texture is registered
    * with SpriteRenderer, and the slot's arrays record its id, drawn size and load time.
    */
   private static void loadTexture(String path, int slot) {
      Bitmap decoded = null;
      // Opaque fill paint, used for both the scaled copy and the unscaled copy.
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.FILL);
      paint.setAlpha(255);
      // Slots outside 0..19 are ignored. An unreadable, empty, oversized or undecodable file still
      // gets a 32x32 blank texture under the slot's id.
      if(slot >= 0 && slot <= 19) {
         // The old texture is deleted before the new one takes the same id, slot + 10.
         if(textureIds[slot] >= 10) {
            SpriteRenderer.deleteTexture(textureIds[slot]);
            // The slot stays marked empty until one of the branches below stores slot + 10 again.
            textureIds[slot] = -1;
            textureWidths[slot] = 0;
            textureHeights[slot] = 0;
         }

         // Retries are armed only when none are counting down, so a reload from tickSlides does
         // not restart the count.
         if(retriesLeft[slot] == -1) {
            retriesLeft[slot] = 10;
         }

         // A value above 0 is the byte count now in AppGlobals.fileBuffer; 0 and -1 both take the
         // blank-texture branch, as do bytes that don't decode.
         int length = readFileBytes(path);
         Bitmap texture;
         if(length > 0) {
            decoded = BitmapFactory.decodeByteArray(AppGlobals.fileBuffer, 0, length);
         }
         if(decoded != null) {
            int width = decoded.getWidth();
            int height = decoded.getHeight();

            int longSide;
            if(width > height) {
               longSide = width;
            } else {
               longSide = height;
            }

            int screenLong;
            if(AppGlobals.surfaceWidth > AppGlobals.surfaceHeight) {
               screenLong = AppGlobals.surfaceWidth;
            } else {
               screenLong = AppGlobals.surfaceHeight;
            }

            // Per-mille shrink factor that fits the long side to the screen's long side, or
            // failing that the short side to the short side; 0 means the image already fits.
            // Example: 3264x2448 with a longer screen side of 800 gives 800000 / 3264 = 245.
            int scale = 0;
            if(longSide > screenLong) {
               int divisor;
               if(longSide > 0) {
                  divisor = longSide;
               } else {
                  divisor = 1;
               }

               scale = screenLong * 1000 / divisor;
            }

            // The short side is checked only when the long side already fits. Example: an 600x700
            // image on an 800x480 screen has long side 700, which fits, but short side 600 exceeds
            // 480, so scale is 800.
            if(scale == 0) {
               int shortSide;
               if(width < height) {
                  shortSide = width;
               } else {
                  shortSide = height;
               }

               int screenShort;
               if(AppGlobals.surfaceWidth < AppGlobals.surfaceHeight) {
                  screenShort = AppGlobals.surfaceWidth;
               } else {
                  screenShort = AppGlobals.surfaceHeight;
               }

               if(shortSide > screenShort) {
                  int divisor;
                  if(shortSide > 0) {
                     divisor = shortSide;
                  } else {
                     divisor = 1;
                  }

                  scale = screenShort * 1000 / divisor;
               }
            }

            // Shrinks of less than 10% are skipped, and the image is copied at full size.
            if(scale != 0 && scale < 900) {
               // Both sides use the same factor, which keeps the aspect ratio up to truncation.
               int scaledWidth = width * scale / 1000;
               int scaledHeight = scale * height / 1000;
               // In the 245 example the sides 799 and 599 are not near a power of two, so
               // sampleScale gives 0 and they stay as they are.
               int sample = sampleScale(scaledWidth, scaledHeight);
               if(sample != 0) {
                  scaledWidth = scaledWidth * sample / 1000;
                  scaledHeight = scaledHeight * sample / 1000;
                  // Per-mille truncation can land one short of the power of two: 1030 * 994 / 1000
                  // = 1023, which is bumped to 1024. Any side that is 7 mod 8 gets the same bump.
                  if((scaledWidth & 7) == 7) {
                     ++scaledWidth;
                  }

                  if((scaledHeight & 7) == 7) {
                     ++scaledHeight;
                  }
               }

               // Next power of two at or above the side, at least 64 and at most 4096; sides above
               // 4096 still get 4096.
               int textureWidth;
               if(scaledWidth > 2048) {
                  textureWidth = 4096;
               } else if(scaledWidth > 1024) {
                  textureWidth = 2048;
               } else if(scaledWidth > 512) {
                  textureWidth = 1024;
               } else if(scaledWidth > 256) {
                  textureWidth = 512;
               } else if(scaledWidth > 128) {
                  textureWidth = 256;
               } else if(scaledWidth > 64) {
                  textureWidth = 128;
               } else {
                  textureWidth = 64;
               }

               int textureHeight;
               if(scaledHeight > 2048) {
                  textureHeight = 4096;
               } else if(scaledHeight > 1024) {
                  textureHeight = 2048;
               } else if(scaledHeight > 512) {
                  textureHeight = 1024;
               } else if(scaledHeight > 256) {
                  textureHeight = 512;
               } else if(scaledHeight > 128) {
                  textureHeight = 256;
               } else if(scaledHeight > 64) {
                  textureHeight = 128;
               } else {
                  textureHeight = 64;
               }

               // RGB_565 has no alpha, so the cleared padding right of and below the image is
               // black.
               texture = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.RGB_565);
               Canvas canvas = new Canvas(texture);
               canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
               // The source rectangle is the whole decoded image and the destination its scaled
               // size at the top-left corner, so the image is resampled rather than cropped.
               canvas.drawBitmap(decoded, new Rect(0, 0, width, height), new Rect(0, 0, scaledWidth, scaledHeight), paint);
               // From here width and height are the drawn image size that the slot records.
               height = scaledHeight;
               width = scaledWidth;
            } else {
               int textureWidth;
               if(width > 2048) {
                  textureWidth = 4096;
               } else if(width > 1024) {
                  textureWidth = 2048;
               } else if(width > 512) {
                  textureWidth = 1024;
               } else if(width > 256) {
                  textureWidth = 512;
               } else if(width > 128) {
                  textureWidth = 256;
               } else if(width > 64) {
                  textureWidth = 128;
               } else {
                  textureWidth = 64;
               }

               int textureHeight;
               if(height > 2048) {
                  textureHeight = 4096;
               } else if(height > 1024) {
                  textureHeight = 2048;
               } else if(height > 512) {
                  textureHeight = 1024;
               } else if(height > 256) {
                  textureHeight = 512;
               } else if(height > 128) {
                  textureHeight = 256;
               } else if(height > 64) {
                  textureHeight = 128;
               } else {
                  textureHeight = 64;
               }

               texture = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.RGB_565);
               Canvas canvas = new Canvas(texture);
               canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
               canvas.drawBitmap(decoded, 0.0F, 0.0F, paint);
            }

            // The id is always slot + 10, so a reload reuses the id that was just deleted above.
            textureIds[slot] = slot + 10;
            SpriteRenderer.loadTexture(textureIds[slot], texture);
            textureWidths[slot] = width;
            textureHeights[slot] = height;
            loadTimes[slot] = AppGlobals.currentTimeMillis();
            // A successful load cancels any pending retries.
            retriesLeft[slot] = -1;
         } else {
            // retriesLeft is left armed here, so tickSlides keeps retrying.
            texture = Bitmap.createBitmap(32, 32, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(texture);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            textureIds[slot] = slot + 10;
            SpriteRenderer.loadTexture(textureIds[slot], texture);
            // The placeholder records 32x32, so drawFitted stretches this blank texture over the
            // screen until a retry succeeds.
            textureWidths[slot] = 32;
            textureHeights[slot] = 32;
            loadTimes[slot] = AppGlobals.currentTimeMillis();
         }

         if(decoded != null) {
            decoded.recycle();
         }

         // The bitmap is recycled right after SpriteRenderer.loadTexture, so that call must be done
         // with it by the time it returns.
         if(texture != null) {
            texture.recycle();
         }

         // Asks the VM for a collection after the large bitmaps are freed. The VM treats the call
         // only as a hint.
         System.gc();
      }
   }

   public static boolean fileExists(String path) {
      return (new File(path)).exists();
   }

   // Maps the signal value in the tenth field to a level from 1 to 8; 0 when out of range.
   public static int parseCondition(String line) {
      // Example: "-100" in the tenth field gives offset 39 and level 3. Fields split on single
      // spaces, so repeated spaces shift the index. Fewer than ten fields or a non-number throws.
      int value = Integer.parseInt(line.split(" ")[9]);
      int level = 0;
      // offset is the value's distance above -139: -139 gives offset 0 and level 1, and -1 gives
      // offset 138 and level 8. A value of 0 or more stays at 0.
      if(value >= -139) {
         if(value < 0) {
            int offset = value + 139;
            if(offset < 25) {
               level = 1;
            } else if(offset < 30) {
               level = 2;
            } else if(offset < 40) {
               level = 3;
            } else if(offset < 45) {
               level = 4;
            } else if(offset < 50) {
               level = 5;
            } else if(offset < 55) {
               level = 6;
            } else if(offset < 65) {
               level = 7;
            } else {
               level = 8;
            }
         }
      }

      return level;
   }

   // Blend factor from the enabled flags of the page(s) at the current scroll position.
   public static void updateBlend() {
      int page;
      int nextPage;
      float blend;
      if(Settings.lpages > 1) {
         // With the default 5 pages the step is 0.25, so pages sit at scrollX 0, 0.25, 0.5, 0.75
         // and 1.
         float step = 1.0F / (Settings.lpages - 1);
         // onPage stays false when scrollX lies strictly between two pages. In that case the
         // search leaves page at -1 until the gap loop below sets it.
         boolean onPage = false;
         page = 0;

         while(true) {
            if(page >= Settings.lpages) {
               page = -1;
               break;
            }

            // A page counts as reached within 0.0005 on either side.
            if(AppGlobals.scrollX >= page * step - 0.0005F && AppGlobals.scrollX <= page * step + 0.0005F) {
               onPage = true;
               break;
            }

            ++page;
         }

         blend = 1.0F;
         nextPage = -1;
         if(!onPage) {
            // Each gap is open at both ends, and the exact page positions were already handled by
            // the search above.
            for(int index = 0; index < Settings.lpages - 1; ++index) {
               if(AppGlobals.scrollX > index * step && AppGlobals.scrollX < (index + 1) * step) {
                  // Example: scrollX 0.3 lies between pages 1 and 2 and gives blend 0.2.
                  blend = (AppGlobals.scrollX - index * step) / step;
                  nextPage = index + 1;
                  page = index;
                  break;
               }
            }
         }
      } else {
         // With one page or fewer there is no scrolling to blend, so page 0's flag alone decides
         // between 0 and 1.
         blend = 1.0F;
         page = 0;
         nextPage = -1;
      }

      // Outside 0..1, page ends as -1 and blend stays 1. slotEnabled needs at least
      // Settings.lpages entries.
      if(page >= 0 && nextPage == -1) {
         // orientation 0 picks the first wallpaper's flags and anything else the second, as in
         // drawCurrent.
         if(AppGlobals.orientation == 0) {
            if(primarySlot.slotEnabled[page]) {
               blend = 1.0F;
            } else {
               blend = 0.0F;
            }
         } else if(secondarySlot.slotEnabled[page]) {
            blend = 1.0F;
         } else {
            blend = 0.0F;
         }
      } else if(page >= 0 && nextPage >= 0) {
         int currentEnabled;
         if(AppGlobals.orientation == 0) {
            if(primarySlot.slotEnabled[page]) {
               currentEnabled = 1;
            } else {
               currentEnabled = 0;
            }
         } else if(secondarySlot.slotEnabled[page]) {
            currentEnabled = 1;
         } else {
            currentEnabled = 0;
         }

         int nextEnabled;
         if(AppGlobals.orientation == 0) {
            if(primarySlot.slotEnabled[nextPage]) {
               nextEnabled = 1;
            } else {
               nextEnabled = 0;
            }
         } else if(secondarySlot.slotEnabled[nextPage]) {
            nextEnabled = 1;
         } else {
            nextEnabled = 0;
         }

         // Mixed pages fade: enabled to disabled gives 1 - blend (0.8 at scrollX 0.3), and
         // disabled to enabled keeps blend.
         if(currentEnabled == 0 && nextEnabled == 0) {
            blend = 0.0F;
         } else if(currentEnabled != 0 && nextEnabled != 0) {
            blend = 1.0F;
         } else if(currentEnabled != 0 && nextEnabled == 0) {
            blend = 1.0F - blend;
         }
      }

      // Both alphas scale their configured opacity by the same blend, so a disabled page hides the
      // panel and the text together.
      AppGlobals.panelAlpha = AppGlobals.panelOpacity * blend;
      AppGlobals.textAlpha = blend * AppGlobals.textOpacity;
   }

   // Reads the file into the shared pixel buffer; -1 when too large, 0 on error.
   private static int readFileBytes(String path) {
      int length;
      try {
         FileInputStream stream = new FileInputStream(path);
         // An empty file returns 0, the same as a read error.
         length = 0;

         while(true) {
            // The buffer needs room for a 4096-byte read at any offset below the limit, so at
            // least 8192 * 511 + 4095 = 4190207 bytes.
            int read = stream.read(AppGlobals.fileBuffer, length, 4096);
            // read returns -1 at end of file, and 0 is also treated as the end.
            if(read <= 0) {
               break;
            }

            length += read;
            // The limit is 4186112 bytes; reaching it, even exactly, gives -1.
            if(length >= 8192 * 511) {
               length = -1;
               break;
            }
         }

         stream.close();
         return length;
      } catch (Exception e) {
         // Any exception, including the FileNotFoundException for a missing path, gives 0, so
         // loadTexture falls back to the blank texture.
         length = 0;
      }

      return length;
   }

   public static void drawCurrent() {
      // Mode 0 draws the skin background and 1 the fitted image from slot 17 or 18; 99 or any
      // other mode draws nothing.
      if(AppGlobals.orientation == 0) {
         switch(primarySlot.backgroundMode) {
         case 0:
            drawSkinBackground();
            return;
         // After a failed load, slot 17 holds the 32x32 placeholder, which is drawn the same way
         // until tickSlides replaces it.
         case 1:
            drawFitted(textureIds[17], textureWidths[17], textureHeights[17]);
            return;
         }
      } else {
         switch(secondarySlot.backgroundMode) {
         case 0:
            drawSkinBackground();
            return;
         case 1:
            drawFitted(textureIds[18], textureWidths[18], textureHeights[18]);
            return;
         }
      }

   }

   /**
    * Rebuilds all slot state from Settings. It deletes every live texture, clears all arrays and
    * per-wallpaper state, then reloads the one or two image wallpapers.
    */
   public static void resetSlots() {
      primarySlot.reset();
      secondarySlot.reset();

      // Each entry returns to its empty values: no retry armed (-1) and empty paths.
      for(int index = 0; index < 20; ++index) {
         if(textureIds[index] >= 10) {
            SpriteRenderer.deleteTexture(textureIds[index]);
         }

         // Ids reset to 0, not -1; both are below 10 and mean no texture.
         textureIds[index] = 0;
         textureWidths[index] = 0;
         textureHeights[index] = 0;
         retriesLeft[index] = -1;
         textureStates[index] = -1;
         texturePaths[index] = "";
         loadTimes[index] = 0L;
         sourcePaths[index] = "";
      }

      // 0: plain background, 1: image file, -1: nothing to show
      int wall1State;
      // Kind 1 is the plain skin background. A kind other than 1 or 2 ends as -1.
      if(Settings.wall1Kind == 1) {
         wall1State = 0;
      } else {
         wall1State = -1;
      }

      int wall2State;
      if(Settings.wall2Kind == 1) {
         wall2State = 0;
      } else {
         wall2State = -1;
      }

      String texture;
      // Kind 2 becomes an image only when the lowercased name ends in "jpg" or "png", as
      // "Photo.JPG" does. Any other kind-2 name stays -1 and shows nothing.
      if(Settings.wall1Kind == 2) {
         texture = Settings.wall1Texture.toLowerCase();
         // matches tests the whole string, so ".*jpg" accepts any name ending in those letters,
         // with or without a dot before them.
         if(texture.matches(".*jpg") || texture.matches(".*png")) {
            wall1State = 1;
         }
      }

      if(Settings.wall2Kind == 2) {
         texture = Settings.wall2Texture.toLowerCase();
         if(texture.matches(".*jpg") || texture.matches(".*png")) {
            wall2State = 1;
         }
      }

      // The states map to modes 0 and 99, which drawCurrent reads.
      if(wall1State == 0) {
         primarySlot.backgroundMode = 0;
      }

      if(wall1State == -1) {
         primarySlot.backgroundMode = 99;
      }

      if(wall2State == 0) {
         secondarySlot.backgroundMode = 0;
      }

      if(wall2State == -1) {
         secondarySlot.backgroundMode = 99;
      }

      // sourcePaths must be set, since tickSlides reloads from it.
      if(wall1State == 1) {
         // A failed load still sets mode 1 here, so drawCurrent shows the placeholder while
         // tickSlides retries from sourcePaths.
         loadTexture(Settings.wall1Texture, 17);
         sourcePaths[17] = Settings.wall1Texture;
         primarySlot.backgroundMode = 1;
      }

      if(wall2State == 1) {
         loadTexture(Settings.wall2Texture, 18);
         sourcePaths[18] = Settings.wall2Texture;
         secondarySlot.backgroundMode = 1;
      }

   }

   // Retries failed image loads every 12 seconds while retries remain.
   public static void tickSlides() {
      // Only slots with an id of 10 or more are checked, and the placeholder also has one, which
      // is why failed slots take part.
      for(int index = 0; index < 20; ++index) {
         // A failed load also stamps loadTimes, so retries come at least 12 s apart.
         if(textureIds[index] >= 10 && retriesLeft[index] > 0 && AppGlobals.currentTimeMillis() > loadTimes[index] + 12000L) {
            // A failing reload leaves the counter untouched because it is not -1. Example: the
            // first failure arms 10, each failed retry lowers it by one, and the tenth stores -1.
            loadTexture(sourcePaths[index], index);
            // A success sets -1 and skips the decrement. Failures count 10 down to 0, which is
            // stored as -1, so at most ten retries follow the first failure.
            if(retriesLeft[index] >= 0) {
               --retriesLeft[index];
            }

            if(retriesLeft[index] <= 0) {
               retriesLeft[index] = -1;
            }
         }
      }

   }

   private static void drawSkinBackground() {
      // Pans the slot-4 skin texture by up to 256 pixels across the scroll range.
      int offsetX = (int)(AppGlobals.scrollX * 256.0F);
      // Texture id 4 is the slot that loadSkinTextures fills with the skin's "w" resource. The
      // source window has the surface's size and is shifted right by the pan.
      SpriteRenderer.drawSubRegion(4, new Quad(0, 0, AppGlobals.surfaceWidth, AppGlobals.surfaceHeight), new Quad(offsetX, 0, AppGlobals.surfaceWidth, AppGlobals.surfaceHeight));
   }
}
