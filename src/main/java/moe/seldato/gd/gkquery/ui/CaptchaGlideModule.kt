package moe.seldato.gd.gkquery.ui

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Lets Glide's annotation processor generate GlideApp, which loads the captcha image.
 */
@GlideModule
class CaptchaGlideModule : AppGlideModule()
