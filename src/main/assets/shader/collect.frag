// 收集：传感器模式（1）下选中颜色的色相随转角变化；快速翻转（5）下拉动的进度线以下换成下一种流动色相；
// 模式 6 把取到的色块（pbTexture，帧坐标）以 colorH 的色相铺在点击处周围，随 imgNum 扩大到 maxRadius，默认 mask 图的形状之内。
precision mediump float;
uniform sampler2D inputTexture;
uniform int beauty;
varying vec2 vTexCoord;

// 美颜开启时与上下左右四点平均，轻微磨皮。
vec4 pixel() {
    vec4 c = texture2D(inputTexture, vTexCoord);
    if (beauty == 1) {
        vec2 dx = vec2(0.002, 0.0);
        vec2 dy = vec2(0.0, 0.002);
        c = (4.0 * c + texture2D(inputTexture, vTexCoord + dx) + texture2D(inputTexture, vTexCoord - dx)
            + texture2D(inputTexture, vTexCoord + dy) + texture2D(inputTexture, vTexCoord - dy)) / 8.0;
    }
    return c;
}

// 色相 0..360，饱和度与明度 0..1，与 ColorMath.rgbToHsv 相同。
vec3 rgbToHsv(vec3 c) {
    float mx = max(c.r, max(c.g, c.b));
    float d = mx - min(c.r, min(c.g, c.b));
    float h = 0.0;
    if (d > 0.0) {
        if (mx == c.r)
            h = mod((c.g - c.b) / d, 6.0);
        else if (mx == c.g)
            h = (c.b - c.r) / d + 2.0;
        else
            h = (c.r - c.g) / d + 4.0;
    }
    return vec3(h * 60.0, mx > 0.0 ? d / mx : 0.0, mx);
}

vec3 hsvToRgb(vec3 c) {
    vec3 k = clamp(abs(mod(c.x / 60.0 + vec3(0.0, 4.0, 2.0), 6.0) - 3.0) - 1.0, 0.0, 1.0);
    return c.z * mix(vec3(1.0), k, c.y);
}

// 色相 h 落在 [center - range.x, center + range.y] 之内（跨 0 度也算），且不是灰色。
bool near(vec3 hsv, float center, vec2 range) {
    float d = mod(hsv.x - center + 540.0, 360.0) - 180.0;
    return hsv.y > 0.15 && d >= -range.x && d <= range.y;
}

uniform sampler2D pbTexture;
uniform sampler2D maskTexture;
uniform vec3 colorArray;
uniform int mode;
uniform float borderRange[2];
uniform int flowColorH[2];
uniform vec3 angleArray;
uniform int angle;
uniform int randomH;
uniform int cuntN;
uniform int range;
uniform float positionY;
uniform float posX;
uniform float posY;
uniform vec3 srcColor;
uniform int imgNum;
uniform int flag;
uniform float colorH;
uniform float border[4];
uniform float maxRadius;

void main() {
    vec4 c = pixel();
    vec3 hsv = rgbToHsv(c.rgb);
    bool picked = colorArray.y > 0.0 && near(hsv, colorArray.x, vec2(borderRange[0], borderRange[1]));
    if (mode == 1 && picked) {
        hsv.x = mod(float(randomH + angle), 360.0);
    } else if (mode == 5 && picked) {
        hsv.x = float(vTexCoord.y < positionY ? flowColorH[1] : flowColorH[0]);
    } else if (mode == 6) {
        // 帧坐标：x 沿帧的长边，y 沿短边，与 CollectMode 的 posX/posY 一致
        vec2 p = vec2(1.0 - vTexCoord.y, 1.0 - vTexCoord.x);
        vec4 block = texture2D(pbTexture, p);
        if (block.a > 0.0 && texture2D(maskTexture, vTexCoord).a > 0.5
                && distance(p, vec2(posX, posY)) < maxRadius * min(float(imgNum) / 30.0, 1.0))
            hsv = vec3(colorH, rgbToHsv(block.rgb).yz);
    }
    gl_FragColor = vec4(hsvToRgb(hsv), c.a);
}
