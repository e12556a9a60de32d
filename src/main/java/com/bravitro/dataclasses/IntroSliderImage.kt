/*
 * Plain holder of an id and an image string, copied from the constructor arguments in init.
 */
package com.bravitro.dataclasses

class IntroSliderImage(id: String, image: String) {

    var id: String=""

    var image: String=""

    init {
        this.id=id
        this.image=image
    }

}
